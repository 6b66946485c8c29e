package com.welritro;

//视频播放器接口
public interface VideoPlayer {

	/**
	 * 获取当前状态
	 * @return 1:播放中  0：停止中
	 */
	public int getState();

	/**
	 * 获取当前是否是静音
	 * @return true：是   false：非
	 */
	public boolean getMute();
	
	/**
	 * 播放视频
	 * @param path 播放url路径
	 */
	public void Play(String path);

	/**
	 * 继续播放
	 */
	public void Resume();
	
	/**
	 * 暂停播放
	 */
	public void Pause();
	
	/**
	 * 静音
	 */
	public void Mute(boolean is);
	
	/**
	 * 获取总时间
	 * @Time ms
	 */
	public int getDuration();
	
	/**
	 * 获取当前时间
	 * @Return ms
	 */
	public int getPostion();
	
	/**
	 * 设置当前时间
	 * @param duration ms
	 */
	public int setPostion(int duration);
	
	

	/**
	 *  停止播放
	 */
	public void Stop();

	
}
