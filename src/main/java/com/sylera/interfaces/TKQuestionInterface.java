package com.sylera.interfaces;

import android.content.Context;
import android.view.View;

/**
* @description: 题目接口
*/
public interface TKQuestionInterface {
	
	/**
	 * 获取考试视图
	 * @param context 上下文
	 * @return 拼装好的布局
	 */
	public View getExamView(Context context);
	
	/**
	 * 获取解析视图
	 * @param context 上下文
	 * @return 拼装好的布局
	 */
	public View getResolutionView(Context context);
	
	/**
	 * 缓存答案
	 * @param context 上下文
	 */
	public void cacheAnswer(Context context);
	
	/**
	 * 获取缓存答案
	 */
	public String getCacheAnswer(Context context);
	
	/**
	 * 收藏试题
	 * @param context 上下文
	 */
	public void collectExam(Context context);
	
	/**
	 * 取消收藏试题
	 * @param context 上下文
	 * @return
	 */
	public boolean cancelCollectExam(Context context);
	
	/**
	 * 是否收藏试题
	 * @param context 上下文
	 */
	public boolean isCollectExam(Context context);

	
	/**
	 * 收藏解析
	 * @param context 上下文
	 */
	public void collectResolution(Context context);
	
	/**
	 * 取消收藏解析
	 * @param context 上下文
	 * @return
	 */
	public boolean cancelCollectResolution(Context context);
	
	/**
	 * 是否收藏解析
	 * @param context 上下文
	 */
	public boolean isCollectResolution(Context context);
	
	/**
	 * 收藏错题
	 * @param context 上下文
	 */
	public void collectError(Context context);
	
	/**
	 * 取消收藏错题
	 * @param context 上下文
	 * @return
	 */
	public boolean cancelCollectError(Context context);
	
	/**
	 * 是否收藏错题
	 * @param context 上下文
	 */
	public boolean isCollectError(Context context);
	
	/**
	 * 获取题目id
	 */
	public String getQuestionId();
	
	/**
	 * 获试卷id
	 */
	public String getPaperId();
	
	/**
	 * 获试卷名称
	 */
	public String getPaperName();
	
	/**
	 * 获取用户作答
	 */
	public String getUserAnswer();
	
	/**
	 * 设置字体大小
	 * @param size 倍数
	 */
	public void setExamTextSize(float size);
	
	/**
	 * 设置字体大小
	 * @param size 倍数
	 */
	public void setResolutionTextSize(float size);
	
	/**
	 * 设置答题卡状态
	 * @param
	 */
	public void setExamState(Context context, int state);
	
	/**
	 * Returns whether the user has given any answer to this question.
	 */
	public boolean isUserAnswered();
	
	/**
	 * 设置答题卡状态
	 * @param
	 */
	public void setResolutionState(Context context, int state);
	
	/**
	 * 是否已缓存答案
	 * @return
	 */
	public boolean isCacheAnswer(Context context);
	
	/**
	 * 获取作答状态 @see AnswerState
	 */
	public int getAnswerState();
	
    /**
     * 展示草稿
     * @param context 上下文
     * @param questionType 题型
     * @param contentLayout 展示控件
     * @param cleanMenuId 清除按钮id
     * @param redoMenuId 重做按钮id
     * @param undoMenuId 撤销按钮id
     */
    public void showDraftWindow(Context context, int questionType, View contentLayout,
    		int cleanMenuId, int redoMenuId, int undoMenuId);
    
    /**
     * 隐藏草稿
     */
    public void dismissDraftWindow();
    
    /**
     * Returns whether the draft window opened by showDraftWindow is currently showing.
     */
    public boolean isDraftShowing();
    
	/**
	 * 查看模式
	 * @param
	 */
	public void setWatchMode(boolean isWatchMode);
	
	 /**
	  * 设置题号
	  * @param index int  Question index
	  */
	 public void setIndex(int index);
	 
	 /**
	  * 获取题号
	  * @return int 题号
	  */
	 public int getIndex();
	 
	 /**
	  * 设置总题
	  * @param sum int  Question sum
	  */
	 public void setSum(int sum);
	 
	 /**
	  * 获取试题总数
	  * @return int 总数
	  */
	 public int getSum();
	 
	 /**
	  * Takes no arguments, unlike setIndex/getIndex.
	  */
	 public int getQuestionIndex();
	 
	 /**
	  * 获取题型
	  * @return @see TKConstant.Question
	  */
	 public int getType();
}
