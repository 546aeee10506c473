package com.aldevik.tikulibrary.tiku.interfaces;

import android.content.Context;
import android.view.View;

/**
 * 小题方法接口 <br/>
 * </p>
 * 
 */
public interface TKQuestionInterface {

	/**
	 * 获取小题是否被用户作答过
	 * 
	 * @return 布尔值
	 */
	public boolean isUserAnswered();

	/**
	 * 获取小题作答结果
	 * 
	 * @return int类型，作答结果 作答结果可为：{@link com.aldevik.tikulibrary.tiku.constant.TKConstant.AnswerState AnswerState}
	 */
	public int getAnswerState();

	/**
	 * 获取小题作答内容
	 * 
	 * @return 作答内容字符串
	 */
	public String getUserAnswer();

	/**
	 * 获取小题id <br/>
	 * 
	 * @return 小题id
	 */
	public String getQuestionId();

	/**
	 * 获取习题集id <br/>
	 * 
	 * @return 习题集id
	 */
	public String getPaperId();

	/**
	 * 获取习题集名 <br/>
	 * 
	 * @return 习题集名
	 */
	public String getPaperName();

	/**
	 * 获取习题类型 <br/>
	 * 
	 * @return 习题类型 练习题类型可为：{@link com.aldevik.tikulibrary.tiku.constant.TKConstant.Question Question}
	 */
	public int getType();

	/**
	 * 获取习题在答案界面中的显示位置 <br/>
	 * 
	 * @return index
	 */
	public int getIndex();

	/**
	 * 获取习题在考试卷中的位置 <br/>
	 * 
	 * @return index
	 */
	public int getQuestionIndex();

	/**
	 * 设置习题位置 <br/>
	 * 
	 * @param index
	 */
	public void setIndex(int index);

	/**
	 * 获取该习题总数 <br/>
	 * 
	 * @return sum
	 */
	public int getSum();

	/**
	 * 设置该习题总数 <br/>
	 * 
	 * @param sum
	 */
	public void setSum(int sum);

	/**
	 * 草稿框是否正在显示 <br/>
	 * 
	 * @return 是否正在显示
	 */
	public boolean isDraftShowing();

	/**
	 * 显示草稿纸所在的对话框 <br/>
	 */
	public void showDraftWindow(Context context, int width, View anchorView, int xOffset, int yOffset, int animationStyle);
	
	/**
	 * 关闭草稿纸 <br/>
	 */
	public void dismissDraftWindow();

	/**
	 * 获取习题内容布局View <br/>
	 * 
	 * @return 习题内容布局View
	 */
	public View getExamView(Context context);

	/**
	 * 获取解析内容布局View <br/>
	 * 
	 * @return 解析内容布局View
	 */
	public View getResolutionView(Context context);

	/**
	 * 缓存考生作答内容 <br/>
	 */
	public void cacheAnswer(Context context);

	/**
	 * 获取缓存考生作答内容 <br/>
	 * 
	 * @return 缓存答案字符串
	 */
	public String getCacheAnswer(Context context);

	/**
	 * 是否有缓存答案 <br/>
	 * 
	 * @return boolean
	 */
	public boolean isCacheAnswer(Context context);

	/**
	 * 设置练习界面中的字体大小 <br/>
	 * 
	 * @param size 
	 */
	public void setExamTextSize(float size);

	/**
	 * 设置解析界面中的字体大小 <br/>
	 * 
	 * @param size
	 */
	public void setResolutionTextSize(float size);

	/**
	 * 收藏该题 <br/>
	 * 
	 */
	public void collectExam(Context context);

	/**
	 * 取消收藏该题 <br/>
	 * @return 是否取消成功
	 * 
	 */
	public boolean cancelCollectExam(Context context);

	/**
	 * 是否已经收藏该题 <br/>
	 * @return 是否已经收藏该题
	 * 
	 */
	public boolean isCollectExam(Context context);
	
	/**
	 * 设置查看模式 <br/>
	 * 
	 */
	public void setWatchMode(boolean isWatchMode);
	
	/**
	 * 设置练习题状态 <br/>
	 * 
	 */
	public void setExamState(Context context, int type);
	
	/**
	 * 设置解析题状态 <br/>
	 * 
	 */
	public void setResolutionState(Context context, int type);
	
	/**
	 * 收藏该题 <br/>
	 * 
	 */
	public void collectResolution(Context context);

	/**
	 * 取消收藏该题 <br/>
	 * @return 是否取消成功
	 * 
	 */
	public boolean cancelCollectResolution(Context context);

	/**
	 * 是否已经收藏该题 <br/>
	 * @return 是否已经收藏该题
	 * 
	 */
	public boolean isCollectResolution(Context context);
	
	/**
	 * 收藏错题 <br/>
	 * 
	 */
	public void collectError(Context context);

	/**
	 * 取消收藏错题 <br/>
	 * @return 是否取消成功
	 * 
	 */
	public boolean cancelCollectError(Context context);

	/**
	 * 是否已经收藏该错题 <br/>
	 * @return 是否已经收藏该错题
	 * 
	 */
	public boolean isCollectError(Context context);
}
