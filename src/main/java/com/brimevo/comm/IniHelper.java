/*
 * Reads and writes INI-style text made of [name] section lines with name=value entries under them.
 * getConfig loads a file through FileHelper and passes its text to getConfigByData; setConfig
 * rewrites the whole file with the text that setConfigData builds. The overloads without a
 * filename use a shared static path and give "" or false until setDefaultFilename has run. Text is
 * split on \r\n when it contains one, otherwise on \n.
 */
package com.brimevo.comm;

//ini文件读取
public class IniHelper {
	  /**
	   * Read by each overload that takes no filename; null until setDefaultFilename is called.
	   */
	  private static String def_filename;	 
	  public static void setDefaultFilename(String fname)
	  {
		  def_filename=fname;
	  }  
	  public static String getConfig(String key,String field) {
		 String config="";		  
		 if(def_filename!=null)
			 config=getConfig(def_filename,key,field);		 
		return config;
	 }
	 
	 /**
	  * Tries the suffixed entry first and then the plain one: key port with param tv looks for
	  * port_tv= and falls back to port= when that value is empty.
	  */
	 public static String getConfig(String filename, String key,String field,String param) {
		 String config=getConfig(filename, key+"_"+param, field);
		 if(config.isEmpty())
			config=getConfig(filename,key,field); 
		 return config;
	 }	
	 
	public static String getConfig(String filename,String key,String field) {
		 String config="";		 
		 if( FileHelper.existsFile(filename))
		 {
			 String data =FileHelper.readFile(filename);
			 if(data.length()>0)
				 config=getConfigByData(data, key, field);
	 	 }		 		  			
		 return config;
	}
	
	public static String getConfigByData(String data, String key,String field, String param) {
		 String config=getConfigByData(data, key+"_"+param, field);
		 if(config.isEmpty())
			config=getConfigByData(data, key, field);
		 return config;
	}
				
	/**
	 * With a section in field, matching starts only after the trimmed line equal to [field]; the
	 * first later line starting with key= gives its trimmed remainder, and a line starting with [
	 * ends the search with "". With no field, flag is [key] and every line is checked. A line must
	 * be longer than the flag, so key= with nothing after it is passed over, and key = 1 never
	 * matches because of the space.
	 */
	public static String getConfigByData(String data, String key,String field) {
		 
		  String configstr = "";
		  try {
		    // Lets key be given with or without its brackets.
		    key = key.replace("[", "");
		    key = key.replace("]", "");

		    if ((data==null)||data.isEmpty())
		      return "";

		    boolean readflag = true;
		    boolean isFiled = ((field!=null)&&(!field.isEmpty()));		    
		    String lines[];
		    if(data.contains("\r\n")){
		    	lines = data.split("\r\n");
		    }
		    else{
		    	lines = data.split("\n");
		    }		    

		    if(isFiled)
		    	readflag=false;

		    String flag = "";
		    if (isFiled) //是读取field段下key的值
		        flag = key + "=";
		    else //是读取key段内容
		        flag = "[" + key + "]";

			for(int i = 0;i < lines.length;i++)
			{
				 String line = lines[i];
				 
			    line = line.trim();
		      if (line.isEmpty() == false)
		      {
		        if (readflag)  //读取key键值片断
		        {		        	
		          if ((line.length() > flag.length()) && line.substring(0, flag.length()).equals(flag))
		              return line.substring(flag.length()).trim();
		          else if (isFiled && line.substring(0, 1).equals("["))  //检测到又一段了,返回
		              return configstr;
		        }
		        else
		        {
		          if (line.equals("[" + field + "]")) 
		        	  readflag = true;
		        }
		      }
			}
		  }
		  catch (Exception e) {
	    	 	  LogUnit.printStackTrace(e);
		  }
		  return configstr;
	}
			
	/**
	 * Returns the [key] header and each non-blank trimmed line after it up to the next line
	 * starting with [, each ended with \r\n, or "" when the section is absent; key keeps any
	 * brackets here.
	 */
	public static String getConfigNodes(String data, String key) {
		 
		  String configstr = "";
		  try {
		    if ((data==null)||data.isEmpty())
		      return "";

		    boolean readflag = false;
		    String lines[];
		    if(data.contains("\r\n")){
		    	lines = data.split("\r\n");
		    }
		    else{
		    	lines = data.split("\n");
		    }

			for(int i = 0;i < lines.length;i++)
			{
				 String line = lines[i];
				 
			     line = line.trim();
		      if (line.isEmpty() == false)
		      {
		        if (readflag)  //读取key键值片断
		        {
		        	if (line.substring(0, 1).equals("["))  //检测到又一段了
		        		break;
		        	configstr += line+"\r\n";		        			       
		        }
		        else
		        {
		          if (line.equals("[" + key + "]"))
		          {
		        	  configstr += line+"\r\n";
		        	  readflag = true;
		          }
		        }
		      }
			}
		  }
		  catch (Exception e) {
	    	 	  LogUnit.printStackTrace(e);
		  }
		  return configstr;
	}
		
	public static boolean setConfig(String field, String value,String key)
	{
		boolean b=false;
		if(def_filename!=null)
			b=setConfig(def_filename,field,value,key);
		return b;
	}
	
	/**
	 * Here field is the entry name and key the section name, the reverse of the getters; a missing
	 * file is treated as empty text.
	 */
	public static boolean setConfig(String filename,String field, String value,String key)
	{
		boolean b=false;
	  	try{
	  		String data="";			
	  		if(FileHelper.existsFile(filename))
	  			data=FileHelper.readFile(filename);
		    
		    FileHelper.writeFile(filename, setConfigData(data, field, value, key));
		    b=true;
	  	}
	  	catch(Exception e)
	  	{ 
	  		LogUnit.printStackTrace(e);
	  	}
	  	return b;
	}
	 
	/**
	 * Example: with [net]\r\nport=80\r\n[ui], field port, value 81 and key net, the port=80 line
	 * becomes port=81; with key db that section is never seen, so [db] and port=81 are appended at
	 * the end.
	 */
	public static String setConfigData(String data, String field, String value,String key) {
		 
		  String poleData = data;
		  try {
		      boolean isFiled = ((key != null) && (!key.isEmpty()));
		      boolean readflag = true;
		      if (isFiled == true)
		          readflag = false;

		      field = field.replace("[", "");
		      field = field.replace("]", "");

		      String flag = "";
		      if (isFiled)
		          flag = field;
		      else
		          flag = "[" + field + "]";

		      String configstr = "";
		      // An empty or null value leaves configstr empty, so a matched line is blanked and
		      // then dropped when doubled line breaks are collapsed.
		      if ((value != null) && (!value.isEmpty()))
		          configstr = flag + "=" + value;

		      boolean bln = false;

		      if (data.length() > 0)
		      {
		      String line;
		      String lines[];
		      
		      if(data.contains("\r\n")){
		    	lines = data.split("\r\n");
		      }
		      else{
		    	lines = data.split("\n");
		      }		      
		      
		      for (int i = 0; i < lines.length; i++) 
		      {
		    	  line = lines[i];
		    	  line = line.trim();
		        if (line.isEmpty() == false)
		        {
		          if (readflag)
		          {		            
		              if ((line.length() > flag.length()) && line.substring(0, flag.length()+1).equals(flag + "="))
		              {
		            	  lines[i] = configstr;
		            	  bln=true;
		            	  break;
		              }
		            //最后找到合适位置，就defconfig字符串插入
		              if (isFiled && line.substring(0, 1).equals("["))
		              {		
		            	  // The entry is missing from its section, so it goes just before the next
		            	  // section header.
		            	  lines[i] = configstr + "\r\n" + lines[i];
		            	  bln=true;
		            	  break;
		              }
		          }
		          else
		          {
		            if (line.equals("[" + key + "]"))
		         	   readflag = true;		            
		          }
		        }		    
		      }
		      
		      // Lines are rejoined with \r\n whatever the input used; only the comparisons used
		      // trimmed text, so the original spacing is kept.
		      poleData = "";
		      for (int i = 0; i < lines.length; i++) 
		      {
		    	  poleData += lines[i] + "\r\n";
		      }
		     poleData = poleData.replace("\r\n\r\n", "\r\n");
		      }
		      
		      if (bln == false)
		      {
		        //最后有没有替换过，没有的话，就在data末尾添加进去
		        if (poleData.length() > 2)
		        {		          
		          if (poleData.substring(poleData.length() - 2).equals("\r\n") == false)
		        	  poleData += "\r\n";
		        }
		        // The header is added only when the section was never found; if it was found, the
		        // loop reached the end inside that last section and the entry belongs there.
		        poleData += ((!readflag) && isFiled) ? "[" + key + "]" + "\r\n" : "";
		        poleData += configstr + "\r\n";
		        poleData = poleData.replace("\r\n\r\n", "\r\n");
		      }
		  }
		  catch (Exception e)
		  {
			  LogUnit.printStackTrace(e);
		  }

		  return poleData;
	}
		
	/**
	 * Removes section [key] and its body: btype is 0 before the header, 1 while its lines are
	 * skipped, and 2 once a later header has been kept, after which every line is kept. Lines are
	 * not trimmed, so the header must match exactly, and empty lines are dropped.
	 */
	public static String clearNodeNameData( String data,String key)
	{		
		try{			
			if(data.length()>0)
			{
			  int btype=0;
			  String lines[];
			  
			  if(data.contains("\r\n")){
			    	lines = data.split("\r\n");
			  }
			  else{
			    	lines = data.split("\n");
			  }
			  
			  String nds="";
			  for(int i=0;i < lines.length; i++)
			  {
				  String line= lines[i];
				  
				  if(line.length()>0)
				  { 
					  if((btype == 0) && (line.length() == (2 + key.length())) && (line.equals("[" + key + "]")))
					  {
						  btype++;
					  }
					  else if(btype == 1)  //检测到新的段了
					  {
						  if (line.substring(0, 1).equals("["))
						  {
							btype++;
							nds += line + "\r\n";
						  }
					  }						
					  else
					  {
						  nds += line + "\r\n";  //在其他段内
					  }
				  }
			  }			
			  data = nds;		
			}
		}
		catch(Exception e){
			 		  LogUnit.printStackTrace(e);
		}
		return data;
	}	
	
}
