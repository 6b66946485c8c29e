package com.brimevo.comm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.brimevo.core.KtvConfig;
import com.github.yoojia.qrcode.qrcode.QRCodeEncoder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageHelper {

	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		LogUnit.i("decodeSampledBitmapFromResource",String.format("%d:%d x %d",resId,reqWidth,reqHeight));
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		 
		return BitmapFactory.decodeResource(res, resId, options);
	}
    /***
     * 根据原bitmap，压缩生成新的bitmap
     */
    private Bitmap compressImage(Bitmap bitmap) {
        // 质量压缩方法
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 循环判断如果压缩后图片是否大于10kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 10 && quality > 0) {
            // 重置baos即清空baos
            baos.reset();
            // 降低quality，把压缩后的数据存放到baos中
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }  
    
    public static boolean saveBitmap(Bitmap bitmap,String filePath,String fname) {
    	boolean bln=true;
    	try {
			File file1 = new File(filePath);
			if(!file1.exists())
			{
				file1.mkdir();
				FileHelper.setFilechmod777(filePath);
			}					
			
			file1 = new File(filePath+fname);
			if(file1.exists())
				FileHelper.setFilechmod777(filePath+fname);
			
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file1));
			Bitmap.CompressFormat cf=Bitmap.CompressFormat.JPEG;
			Boolean bln1=fname.contains(".png");
			if(bln1==true)
				cf=Bitmap.CompressFormat.PNG;
			
			bitmap.compress(cf, 100, bos);
			bos.flush();
		 	bos.close();
		 	
			FileHelper.setFilechmod777(filePath+fname);
						
		} catch (Exception e) {
			bln=false;
			LogUnit.printStackTrace(e);
		}
		
		return bln;
    }
    
	public static Bitmap markQrCode(String qrData, int size, int margin,Bitmap centerImg) {
		int clrPoint=Color.BLACK;
		int clrBg=Color.WHITE;
		return markQrCode(qrData,size,margin,centerImg,clrPoint,clrBg);			
	}	
	
    public static Bitmap markQrCode(String qrData,int size,int margin,Bitmap centerImg,int clrPoint,int clrBg)
    {
    	QRCodeEncoder encoder = new QRCodeEncoder.Builder()
                .width(size)
                .height(size)
                .paddingPx(margin)
                .marginPt(0)
                .pointColor(clrPoint)
                .backgroundColor(clrBg)
                .centerImage(centerImg)
                .build();

        return encoder.encode(qrData);
    }
    
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height/ (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            
            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;			

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into the memory of the device.
			final float totalPixels = width * height;
			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}	
	
	public static Drawable BitmapToDrawable(Context ctx,Bitmap bitmap)
	{
		Drawable d=null;
		try
		{
			d = new BitmapDrawable(ctx.getResources(),bitmap);
		}
		catch(Exception e)
		{
			LogUnit.printStackTrace(e);
		}
		return d;
	}
	
	public static Bitmap convertToBMW(Bitmap bitmap) {
		int _width = 0;
		int _height = 0;
		try
		{
	        if (bitmap!= null)
	        {
	            int color;
	            int r, g, b;
	            _width = bitmap.getWidth();
	            _height = bitmap.getHeight();
	            int[]pixels = new int[_width * _height];
	            bitmap.getPixels(pixels, 0, _width, 0, 0, _width, _height);
	            int alpha = 0xFF << 24;
	            // turn every non-transparent pixel into an opaque grey
	            for (int i = 0; i < _height; i++)
	            {
	                for (int j = 0; j < _width; j++)
	                {
	                    if (pixels[_width * i + j] == 0x00000000)
	                    {
	                        continue;
	                    }
	                    color = pixels[_width * i + j];
	                    r = (color & 0x00FF0000) >> 16;
	                    g = (color & 0x0000FF00) >> 8;
	                    b = color & 0x000000FF;
	                    color = (int) (0.44 * r + 0.45 *g + 0.11 * b);
	                    color = alpha | (color << 16) | (color << 8) | color;
	                    pixels[_width * i + j] = color;
	                }
	            }
	            bitmap.recycle();
	            Bitmap newBmp = Bitmap.createBitmap(_width, _height,Bitmap.Config.ARGB_4444);
	            newBmp.setPixels(pixels, 0, _width, 0, 0, _width, _height);
	            return newBmp;
	        }
	        else 
	        	return null;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public static Bitmap DrawableToBitmap(Drawable drawable){
		Bitmap bitmap=null;
		try
		{
			BitmapDrawable bd = (BitmapDrawable)drawable;			
			bitmap=bd.getBitmap();
		}
		catch(Exception e)
		{
			LogUnit.printStackTrace(e);
		}
        return bitmap;
    }
	
	public static Drawable loadImageFromUrl(String url,int wid,int ht) {
		return loadImageFromUrl(url, KtvConfig.mContext, wid, ht);
	}
	
	public static Drawable loadImageFromUrl(String url,Context ctx,int wid,int ht) {

		Drawable d=null;
		boolean bln=url.contains("http");
		if(bln==true)
		{
			try
			{
				Bitmap bitmap = HttpHelper.loadimage(url, wid, ht);
				if(bitmap!=null)
					d = BitmapToDrawable(KtvConfig.mContext,bitmap); // 从网络获取
			}
			catch(Exception e)
			{
				LogUnit.e("load img fail", e);
			}
		}
		else
		{
			try
			{
				File file=new File(url);
				if(file.exists())
				{
    				BitmapFactory.Options options = new BitmapFactory.Options();
	            	if(wid>0 && ht> 0)
	            	{
	    				options.inJustDecodeBounds = true;
	    				BitmapFactory.decodeFile(url, options);   				
	    				options.inSampleSize = calculateInSampleSize(options, wid,ht);				
	            	}
    				
    				options.inJustDecodeBounds = false;
    				Bitmap pic =BitmapFactory.decodeFile(url, options);		
	            	d= new BitmapDrawable(ctx.getResources(), pic);								
				}
			}
			catch(Exception e){
				LogUnit.e("load img fail", e);
			}
		}
		return d;
	}
	
    public static RoundedBitmapDrawable DrawableToRoundedDrawable(Drawable drawable,Context ctx){
		RoundedBitmapDrawable drawable2=null;
		try
		{
			Bitmap bitmap=DrawableToBitmap(drawable);
            drawable2 = RoundedBitmapDrawableFactory.create(ctx.getResources(), bitmap);    
		}
		catch(Exception e)
		{
			LogUnit.printStackTrace(e);
		}
		return drawable2;
    }	
	
    public static RoundedBitmapDrawable loadRoundedImageFromUrl(String url,Context ctx,int wid,int ht) {
    	RoundedBitmapDrawable drawable2=null;
		try
		{
			Drawable drawable=loadImageFromUrl(url, ctx, wid, ht);
			if(drawable!=null)
			{
				Bitmap bitmap=DrawableToBitmap(drawable);
	            drawable2 = RoundedBitmapDrawableFactory.create(ctx.getResources(), bitmap);    
			}
		}
		catch(Exception e){
			LogUnit.printStackTrace(e);
		}
        return drawable2;
    }
	
	public static Bitmap cuteImage(Bitmap bt,float picRatio,int cutePos)
	{
		int wid = bt.getWidth();
		int ht = bt.getHeight();
		int newWid = wid < ht ? wid : (int)(ht * picRatio); 
	    int newHt = wid > ht ? ht : (int)(wid / picRatio); 
	    int headMargin = 0;
	    int topMargin = 0;  
	    
	    if(newWid != wid) {         
	         if(cutePos==1)
	        	 headMargin = (wid - newWid)/2;
		     else if(cutePos==2)
		    	  headMargin = wid - newWid;
	    }       
	    
	    if(newHt != ht) {
	         if(cutePos==1)
	             topMargin = (ht - newHt)/2;  
	         else  if(cutePos==2)
	             topMargin = (ht - newHt);
	    }	    

	     Bitmap bd = Bitmap.createBitmap(newWid, newHt, Bitmap.Config.ARGB_8888 ); //创建相应的bitmap  
	     Canvas canvas = new Canvas(bd);    
	     canvas.drawBitmap(bt, -headMargin, -topMargin,null);
	     
	     return bd;
	}
	
    public static Bitmap createReflectedImage(Bitmap originalImage,int reflectionGap,int reNum) {   

        // Vertical offset of the reflection inside the new bitmap   

        final int reflectionGap4px = 4;   

        int width = originalImage.getWidth();   

        int height = originalImage.getHeight();   

           

        // This will not scale but will flip on the Y axis   

        Matrix matrix = new Matrix();   

        matrix.preScale(1, -1);   

           

        // Create a Bitmap with the flip matrix applied to it.   

        // By default we only want the bottom half of the image   
        if(reflectionGap<=0)
        	reflectionGap=height/2;
        
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,   
                height - reflectionGap, width, reflectionGap, matrix, false);   

           

        // Create a new bitmap with same width that holds the reflection   

        Bitmap bitmapWithReflection = Bitmap.createBitmap(width   

                , reflectionGap, Bitmap.Config.ARGB_8888);   

           

        Canvas canvas = new Canvas(bitmapWithReflection);  
        //绘制黑色背景
        Paint bkOri = new Paint();   
        canvas.drawRect(0, height, width, reflectionGap4px, bkOri);  
        //Draw in the flipped image   
        canvas.drawBitmap(reflectionImage, 0,reflectionGap4px, null);   

           

        //Create a shader that is a linear gradient that covers the reflection   

        Paint paint = new Paint();   
        if(reNum<10)
        	reNum=70;
        else if(reNum>=100)
        	reNum=99;        
        
        LinearGradient shader = new LinearGradient(0,0,0, bitmapWithReflection.getHeight() + reflectionGap4px,Color.parseColor(String.format("#%dffffff",reNum)),0x00ffffff,Shader.TileMode.MIRROR );    
                   

        //Set the paint to use this shader (linear gradient)   

        paint.setShader(shader);   

        //Set the Transfer mode to be porter duff and destination in   

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));   

        //Draw a rectangle using the paint with our linear gradient   

        canvas.drawRect(0, 0, width, bitmapWithReflection.getHeight() + reflectionGap4px,paint);
        
        return bitmapWithReflection;   
    } 
}
