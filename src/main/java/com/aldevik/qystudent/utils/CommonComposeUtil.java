/*
 * Lays out styled text in lines of a fixed pixel width and paints it, on an AsyncTask worker
 * thread, into an off-screen ARGB bitmap. compose cancels any earlier run and starts a RenderTask.
 * Its measure step splits each newline-separated paragraph at span boundaries or single characters
 * into CommonLineModel lines and sizes the cache bitmap to their summed heights. Its draw step
 * walks those lines again and paints backgrounds, text, superscripts, subscripts, emphasis dots,
 * underlines, wavy lines and images found in imageFolder. The cache, the recorded image bounds and
 * the list of images that could not be drawn are shared between threads, each guarded by its own
 * lock object. On success the listener gets a bitmap made from the cache and the callback gets the
 * undrawn images; release clears all three.
 */
package com.aldevik.qystudent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;

import com.aldevik.qystudent.model.CommonLineModel;
import com.aldevik.qystudent.modul.ComposeStateListener;
import com.aldevik.qystudent.modul.UnDrawCallBack;
import com.aldevik.tikulibrary.example.UbbTool.Constant.UbbConstant;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbDotSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbImageSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbUnderlineSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbWavelineSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Holds at most one RenderTask reference at a time; setImageFolder has to be called before compose
 * for images to be painted, because draw skips every image span while imageFolder is null.
 */
public class CommonComposeUtil {
    // 计算渲染缓存
    private Bitmap cache;
    // 计算UbbImageSpan绑定信息
    private ArrayList<UbbImageBoundEntity> ranges;
    // 渲染任务
    private RenderTask renderTask;
    // 未匹配图片
    private ArrayList<UbbImageBoundEntity> unDraws;

    /**
     * Each lock object guards one shared field: syncCacheLoak the cache bitmap, syncRangeLoak the
     * ranges list and syncUnDrawsLoak the unDraws list; the task takes the matching lock around
     * its reads and writes of that field.
     */
    private Object syncCacheLoak = new Object();
    private Object syncRangeLoak = new Object();
    private Object syncUnDrawsLoak = new Object();

    //附件图片保存的目录
    private File imageFolder = null;


    public CommonComposeUtil() {
    }

    /**
     * 渲染文本，异步执行，调用时取消之前的任务
     *
     * @param width  预计渲染宽度
     * @param data   待渲染的文本
     * @param paint  渲染画笔（字体、颜色等）
     * @param listen 回调接口
     */
    public void compose(int width, Spanned data, Paint paint, ComposeStateListener listen, UnDrawCallBack callback) {
        // Cancelling first recycles the previous cache and cancels the earlier task, so AsyncTask
        // reports that task through onCancelled and not onPostExecute.
        cancel();
        // Invalid input returns after the cancel, so no task runs and no listener method is
        // called; for example an empty string or a width of 0 yields nothing.
        if (width <= 0 || data == null || data.length() == 0 || paint == null) return;
        renderTask = new RenderTask(width, data, paint, listen, callback);
        // execute runs onPreExecute on the calling thread and then doInBackground on a worker
        // thread.
        renderTask.execute();
    }

    /**
     * 取消渲染任务
     */
    public void cancel() {
        // Taking syncCacheLoak makes this wait while draw is painting, because draw holds the same
        // lock for its whole paint loop.
        synchronized (syncCacheLoak) {
            if (cache != null) {
                cache.recycle();
                cache = null;
            }
        }
        if (renderTask != null) {
            // cancel(true) also interrupts the worker; measure and draw poll isCancelled between
            // paragraphs, runs and lines and then return false.
            renderTask.cancel(true);
        }
    }

    /**
     * 释放工具类资源
     */
    public void release() {
        // Unlike cancel, release does not touch a running task, and it also drops the two image
        // bound lists; draw creates them again on its next run.
        synchronized (syncCacheLoak) {
            if (cache != null) {
                cache.recycle();
                cache = null;
            }
        }
        synchronized (syncRangeLoak) {
            if (ranges != null) {
                ranges.clear();
                ranges = null;
            }
        }
        synchronized (syncUnDrawsLoak) {
            if (unDraws != null) {
                unDraws.clear();
                unDraws = null;
            }
        }
    }


    public File getImageFolder() {
        return imageFolder;
    }

    /**
     * The folder is read by draw on the worker thread, where each image source's last path segment
     * is resolved against it.
     */
    public void setImageFolder(File imageFolder) {
        this.imageFolder = imageFolder;
    }


    //根据路径获取本地的Drawable路径
    private String getLocalDrawablePath(String match, File rootFolder) {
        // Keeps only the text after the last slash, so a source such as a/b/c.png becomes the
        // folder path plus c.png; a source without any slash yields null.
        if (match == null || TextUtils.isEmpty(match) || match.indexOf("/") < 0) return null;
        return rootFolder.getAbsolutePath() + File.separator + match.substring(match.lastIndexOf("/") + 1);
    }

    // 返回true表示图片无法解码
    private boolean isImageDamaged(String path) {
        // With inJustDecodeBounds only the file header is read and no pixel memory is allocated; a
        // file BitmapFactory cannot parse leaves outWidth and outHeight at -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // True means the image cannot be decoded. Callers draw only when this returns false.
        return options.mCancel || options.outWidth == -1 || options.outHeight == -1;
    }


    /**
     * Each task captures its own width, text and paint and keeps its laid-out lines in lines, so
     * measure has to finish before draw reads them; results reach the UI thread only through
     * onPostExecute or onCancelled.
     */
    private class RenderTask extends AsyncTask<Void, Void, Void> {

        // 预计渲染总宽度
        private int wBound;
        // 预计渲染文本
        private Spanned content;
        // 预计渲染画笔
        private Paint paint;
        // 表格、公式和Latex图片的左右边距
        private float tabelMargin = 8, eqMargin = 8, latexMargin = 0;

        // lines索引
        private int lineRIndex = 0;
        // Plain，非Plain和非Mark文本渲染画笔
        private TextPaint wPaint = null;
        // Box文本字体度量
        private Paint.FontMetrics fm;
        // Mark文本渲染画笔
        private Paint markPaint;
        /**
         * Metrics of the half-size markPaint, used in draw to place the baselines of superscript
         * and subscript runs.
         */
        private Paint.FontMetrics markFm;
        // Dot表达式
        private Pattern dotPattern = null;

        // 测量和绘制是否完成的标志
        private boolean isMeasure = false;
        /**
         * Both flags start false and are set only in doInBackground; onPostExecute and onCancelled
         * read them on the UI thread to choose which listener method fires.
         */
        private boolean isDraw = false;

        /**
         * One entry per laid-out line, top to bottom, holding start and end offsets into content
         * and an integer pixel height; filled by measure and read by draw.
         */
        private ArrayList<CommonLineModel> lines;
        private ComposeStateListener listener;
        private UnDrawCallBack callback;


        public RenderTask(int wBound, Spanned content, Paint paint, ComposeStateListener listener, UnDrawCallBack callback) {
            super();
            this.wBound = wBound;
            this.content = content;
            this.paint = paint;
            if (paint != null) {
                // fm is taken from the base paint once here and reused in draw for the text
                // baseline and the decoration offsets of every line.
                this.fm = paint.getFontMetrics();
            }
            if (paint != null) {
                this.markPaint = new Paint(paint);
            }
            // Superscript and subscript text is drawn at half the base text size, and markFm holds
            // the metrics of that half-size mark text.
            this.markPaint.setTextSize(paint.getTextSize() / 2);
            markFm = markPaint.getFontMetrics();
            this.listener = listener;
            this.callback = callback;

            // Each task starts with an empty line list; an AsyncTask runs only once, so the list
            // is never reused.
            lines = new ArrayList<CommonLineModel>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                // Runs on the UI thread before the worker starts, so OnComposeStart precedes any
                // finish or cancel report for this task.
                listener.OnComposeStart();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // 算出每行的绘画信息
            isMeasure = false;
            // measure allocates the cache; draw runs only when measure returned true, so a failed
            // or cancelled measure leaves isDraw false.
            if (!isCancelled()) isMeasure = measure(wBound, content);
            // 根据每行的绘画信息进行绘制
            isDraw = false;
            if (!isCancelled() && isMeasure) isDraw = draw(wBound);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isMeasure && isDraw && listener != null) {
                synchronized (syncCacheLoak) {
                    // The conditions are rechecked inside the lock with cache != null added, so no
                    // finish report is made after cancel or release has recycled and nulled the
                    // cache.
                    if (isMeasure && isDraw && listener != null && cache != null)
                        listener.OnComposeFinish(Bitmap.createBitmap(cache));
                }
            }

            if (isMeasure && isDraw && callback != null) {
                synchronized (syncUnDrawsLoak) {
                    // The callback receives the shared unDraws list itself, which the next draw
                    // clears and refills and which release clears and nulls.
                    if (isMeasure && isDraw && callback != null && cache != null)
                        callback.onUnDrawCallBack(unDraws);
                }

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask calls this instead of onPostExecute after cancel; OnComposeCancel fires
            // unless both stages had already reported success.
            if ((!isMeasure || !isDraw) && listener != null) {
                listener.OnComposeCancel();
            }
        }

        /**
         * 给lines添加新行
         *
         * @param start 行起始位置
         * @param end   行结束位置
         */
        private void addLine(int start, int end, int height) {
            lines.add(new CommonLineModel(lineRIndex++, start, end, 0, 0, height));
        }

        /**
         * 测量各行绘制信息，并加入缓存
         *
         * @param bound   预计渲染总宽度
         * @param content 预计渲染文本
         * @return 是否测量成功
         */
        private boolean measure(int bound, Spanned content) {
            // 每行起始位置
            int lStart;
            // 每行结束位置
            int lEnd;
            // 每行文本高度
            float lHeight;

            // 每段起始位置
            int pStart;
            // 每段结束位置
            int pEnd;

            // 每个行内文本起始位置
            int sStart;
            // 每个行内文本结束位置
            int sNext;

            // 高度累加器
            float y;

            // 段落分割
            String[] paragraphs;

            // 判空
            if (content == null) {
                return false;
            } else if (bound <= 0) {
                return false;
            }

            // 行号 重置
            lineRIndex = 0;
            // Box文本高度
            int DLH = (int) Math.ceil(-paint.ascent() + paint.descent());
            // DLH is the full base line height, ceil(descent - ascent); for example ascent -28.5
            // and descent 7.2 give ceil(35.7) = 36. MARK_DLH is the same value for the half-size
            // mark text.
            int MARK_DLH = (int) Math.ceil(-markPaint.ascent() + markPaint.descent());
            // 高度累计器 重置
            y = 0;

            // 段落起始位置 归零
            pStart = 0;
            // 段落分割
            paragraphs = content.toString().split("\n");
            // 遍历段落
            for (String paragraph : paragraphs) {
                // Cancellation is polled per paragraph here and again per run and per span below;
                // String.split drops trailing empty strings, so newlines at the very end of
                // content add no lines.
                if (isCancelled()) {
                    break;
                }

                // 段落文本长度
                int pLength = paragraph.length();
                // 段落文本结束位置 当前段落理应的结束位置
                pEnd = pStart + pLength;

                // 空白行
                if (pStart == pEnd) {
                    // An empty paragraph, for example between two consecutive newlines, still adds
                    // one line of base height DLH.
                    addLine(pStart, pLength, DLH);
                    y += DLH;
                    // 跳过换行符
                    pStart += pLength + 1;
                }
                // 非空白行
                else {
                    // 当前行起始位置 重置
                    lStart = pStart;
                    // 该行包含的纯文本长度累加器
                    float census = 0;
                    // 该行文本高度累加器
                    lHeight = 0;

                    // 每行内部字段起始位置 归零
                    sStart = pStart;
                    // 逐个样式字段扫描当前段落
                    while (sStart <= pEnd) {
                        if (isCancelled()) {
                            break;
                        }
                        // 获取同一样式的起始位置和结束位置
                        sNext = content.nextSpanTransition(sStart, pEnd, CharacterStyle.class);
                        // nextSpanTransition returns the first offset after sStart where any
                        // CharacterStyle span starts or ends, capped at pEnd, so sStart to sNext
                        // is a run with one fixed set of spans, which getSpans collects.
                        CharacterStyle[] spans = content.getSpans(sStart, sNext, CharacterStyle.class);
                        // 当前行理应的纯文本长度/图片宽度
                        float sWidth = 0;
                        // 当前行理应的文本高度/图片高度
                        float sHeight = DLH;

                        // Because sNext is capped at pEnd, the run's text never includes the
                        // paragraph's newline.
                        String sText = content.subSequence(sStart, sNext).toString();
                        boolean isImage = false;
                        boolean isSup = false;
                        boolean isSub = false;
                        boolean isDot = false;
                        boolean isWaveLine = false;
                        boolean isUnderLine = false;
                        // 获取同一样式的Span,并进行处理
                        if (spans != null && spans.length > 0) {
                            for (CharacterStyle iSpan : spans) {
                                if (isCancelled()) {
                                    break;
                                }
                                // An image span sets the run's whole size and ends the span scan;
                                // text flags set before it stay set but are ignored, since the
                                // text sizing below only runs when isImage is false.
                                if (iSpan instanceof UbbImageSpan) {
                                    isImage = true;
                                    SizeModel sizeModel = handleImageSize((UbbImageSpan) iSpan, bound);
                                    sWidth = sizeModel.getWidth();
                                    sHeight = sizeModel.getHeihgt();
                                    break;
                                } else {
                                    if (iSpan instanceof SuperscriptSpan) {
                                        isSup = true;
                                    }
                                    if (iSpan instanceof SubscriptSpan) {
                                        isSub = true;
                                    }
                                    if (iSpan instanceof UbbDotSpan) {
                                        isDot = true;
                                    }
                                    if (iSpan instanceof UbbWavelineSpan) {
                                        isWaveLine = true;
                                    }
                                    if (iSpan instanceof UbbUnderlineSpan) {
                                        isUnderLine = true;
                                    }
                                    // The scan stops as soon as a superscript or subscript flag
                                    // and a decoration flag are both set, so later spans in the
                                    // array are not examined.
                                    if ((isSup || isSub) && (isDot || isWaveLine || isUnderLine)) {
                                        break;
                                    }
                                }
                            }

                            // 非图片
                            if (!isImage) {
                                // 非上标下标
                                if (!isSup && !isSub) {
                                    sWidth = paint.measureText(sText);
                                }
                                // 上标/下标
                                else {
                                    // Marked runs are measured with the half-size markPaint, so
                                    // they are narrower than the same text drawn with paint.
                                    sWidth = markPaint.measureText(sText);
                                    // 非同时上下标
                                    if (!(isSup && isSub)) {
                                        // A run with exactly one of superscript or subscript is
                                        // taller by MARK_DLH, making room for the mark beside a
                                        // full base line; for example DLH 36 and MARK_DLH 18 give
                                        // 54.
                                        sHeight += MARK_DLH;
                                    }
                                }

                                if (isDot || isWaveLine || isUnderLine) {
                                    // Decorated text gains half a base line, using integer
                                    // division, as room for the dot, underline or wave near the
                                    // line bottom; DLH 36 adds 18 and DLH 35 adds 17.
                                    sHeight += DLH / 2;
                                }
                            }

                        }
                        // 无样式纯文本
                        else {
                            // Unstyled runs are rounded up to whole pixels, while styled text runs
                            // keep their fractional width.
                            sWidth = (int) Math.ceil(paint.measureText(sText));
                        }

                        // 行内文本长度超出绘制边界
                        if (census + sWidth > bound) {
                            // 当前字段为图片
                            if (isImage) {
                                // An image that does not fit is never split: the line so far ends
                                // at the image's offset and the image opens the next line; for
                                // example with bound 300, census 250 and a 100-wide image, the new
                                // line starts with census 100.
                                lEnd = sStart;
                                // 增加一行
                                addLine(lStart, lEnd, (int) Math.ceil(lHeight));
                                y += lHeight;

                                lStart = sStart;
                                census = sWidth;
                                lHeight = sHeight;
                            }
                            // 当前行内文字过长
                            else {
                                // 逐个字符扫描
                                for (int tIndex = 0; tIndex < sText.length(); tIndex++) {
                                    // 第tIndex个字符理应的字段长
                                    float tWidth;
                                    // Overflowing text breaks at any character, not at word
                                    // boundaries; each character is measured on its own with the
                                    // paint that matches the run's size.
                                    if (!(isSup || isSub)) {
                                        tWidth = paint.measureText(sText, tIndex, tIndex + 1);
                                    } else {
                                        tWidth = markPaint.measureText(sText, tIndex, tIndex + 1);
                                    }
                                    if (census + tWidth > bound) {
                                        // For example bound 100, census 90 and a character 12
                                        // wide: the line ends before that character, and the next
                                        // line starts at it with census 12 and this run's height.
                                        lEnd = sStart + tIndex;
                                        // 增加一行
                                        addLine(lStart, lEnd, (int) Math.ceil(lHeight));
                                        y += lHeight;

                                        lStart = sStart + tIndex;
                                        census = tWidth;
                                        lHeight = sHeight;
                                    } else {
                                        // 行内长度累加
                                        census += tWidth;
                                        lHeight = Math.max(lHeight, sHeight);
                                    }
                                }
                            }
                        }
                        // 行内文本长未超出绘制边界
                        else {
                            // A run that fits is appended whole, and the line grows to the height
                            // of its tallest run.
                            census += sWidth;
                            lHeight = Math.max(lHeight, sHeight);
                        }

                        // sStart only ever takes sNext, which is at most pEnd, so this else branch
                        // is what ends the loop: it flushes the unfinished line if it holds any
                        // characters and then breaks.
                        if (sNext != pEnd) {
                            sStart = sNext;
                        } else {
                            if (lStart != pEnd && pEnd > lStart) {
                                // 增加一行
                                addLine(lStart, pEnd, (int) Math.ceil(lHeight));
                                y += lHeight;
                            }
                            break;
                        }
                    }

                    // pStart加上段落长和换行符
                    pStart += pLength + 1;
                }
            }

            // Both this check and the height check below return false for a cancelled run,
            // whatever its height.
            if (isCancelled()) {
                if (y > 0) {
                    return false;
                }
            }
            // Lines of no height, such as a lone image of unknown size, leave nothing to draw.
            if (y <= 0) return false;
            synchronized (syncCacheLoak) {
                if (cache != null) {
                    cache.recycle();
                }
                // The bitmap is bound wide and as tall as the float sum of line heights rounded up
                // once; for example heights 36.4 and 54.2 give ceil(90.6) = 91 rows.
                cache = Bitmap.createBitmap(bound, (int) Math.ceil(y), Bitmap.Config.ARGB_8888);
            }
            // A cancel that arrives after allocation still reports failure, so draw is skipped.
            return !isCancelled();
        }

        /**
         * 根据lines的数据进行绘制
         *
         * @param bound 预计渲染总宽度
         * @return 是否绘制成功
         */
        private boolean draw(int bound) {
            if (paint == null) {
                return false;
            }

            // 每行起始位置
            int lStart;
            // 每行结束位置
            int lEnd;
            // 每行文本高度
            int lHeight;

            // 每个行内文本起始位置
            int sStart;
            // 每个行内文本结束位置
            int sNext;

            // 高度累加器
            int y;
            // 宽度累加器
            int x;

            // 每行图片索引
            int imageIndex;

            // 判空
            synchronized (syncCacheLoak) {
                // Returns false when measure produced no cache or no lines, or the width is not
                // positive.
                if (cache == null) {
                    return false;
                } else if (lines.size() == 0) {
                    return false;
                } else if (bound <= 0) {
                    return false;
                }
            }

            // ranges and unDraws are reused across runs: cleared if present or created after
            // release, before any image is recorded in them.
            synchronized (syncRangeLoak) {
                if (ranges != null) {
                    ranges.clear();
                } else {
                    ranges = new ArrayList<UbbImageBoundEntity>();
                }
            }

            synchronized (syncUnDrawsLoak) {
                if (unDraws != null) {
                    unDraws.clear();
                } else {
                    unDraws = new ArrayList<UbbImageBoundEntity>();
                }
            }
            // 初始化函数 y高度累加值 = 0
            y = 0;
            if (isCancelled()) {
                return false;
            }
            // wPaint is reset from paint at the start of every run, so styles applied by one run's
            // spans do not carry over into the next.
            wPaint = new TextPaint();
            // 画布线程锁
            synchronized (syncCacheLoak) {
                // The whole paint loop holds syncCacheLoak, so cancel and release on the UI thread
                // wait until painting ends before recycling the cache.
                Canvas canvas = new Canvas(cache);
                for (CommonLineModel mode : lines) {
                    if (isCancelled()) {
                        break;
                    }
                    // 重置函数 x横向宽度累加值 = 0
                    x = 0;

                    if (mode == null) {
                        continue;
                    }
                    lStart = mode.getStart();
                    lEnd = mode.getEnd();
                    // Each line is painted between y and y + lHeight, using the integer height
                    // measure stored, and y moves down by that height after the line.
                    lHeight = mode.getHeight();

                    // 每行内部字段起始位置 归零
                    sStart = lStart;

                    // Runs are split as in measure but bounded by the line's end, so a run that
                    // measure broke across lines is drawn here in pieces.
                    while (sStart <= lEnd) {
                        if (isCancelled()) {
                            break;
                        }
                        // 每次循环重置画笔 = 传进来的画笔
                        wPaint.set(paint);
                        // 获取同一样式的起始位置和结束位置
                        sNext = content.nextSpanTransition(sStart, lEnd, CharacterStyle.class);
                        CharacterStyle[] spans = content.getSpans(sStart, sNext, CharacterStyle.class);
                        String sText = content.subSequence(sStart, sNext).toString();
                        // 当前行理应的纯文本长度/图片宽度
                        float sWidth = 0;
                        // 当前行理应的文本高度/图片高度
                        float sHeight = 0;
                        // 背景颜色
                        boolean isBgColor = false;
                        // 上标，下标，图片
                        boolean isSup = false;
                        boolean isSub = false;
                        boolean isImage = false;

                        boolean isDot = false;
                        boolean isUnderLine = false;
                        boolean isWaveLine = false;
                        // 背景颜色的spanId
                        int bgColorIndex = 0;
                        // 当前行图片索引的spanId
                        imageIndex = 0;
                        // 获取同一样式的Span,并进行处理
                        if (spans != null && spans.length > 0) {
                            // 同一样式内Span索引
                            int sIndex = 0;
                            // Every span is inspected: marker spans only set flags, and any other
                            // CharacterStyle, such as a foreground color span, applies its look to
                            // wPaint through updateDrawState.
                            for (CharacterStyle iSapn : spans) {
                                if (iSapn instanceof UbbImageSpan) {
                                    isImage = true;
                                    imageIndex = sIndex;
                                    // 图片尺寸(缩放过的尺寸)
                                    SizeModel sizeModel = handleImageSize((UbbImageSpan) iSapn, bound);
                                    sWidth = sizeModel.getWidth();
                                    sHeight = sizeModel.getHeihgt();

                                } else if (iSapn instanceof BackgroundColorSpan) {
                                    isBgColor = true;
                                    bgColorIndex = sIndex;
                                } else if (iSapn instanceof SuperscriptSpan) {
                                    isSup = true;
                                } else if (iSapn instanceof SubscriptSpan) {
                                    isSub = true;
                                } else if (iSapn instanceof UbbDotSpan) {
                                    isDot = true;
                                } else if (iSapn instanceof UbbWavelineSpan) {
                                    isWaveLine = true;
                                } else if (iSapn instanceof UbbUnderlineSpan) {
                                    isUnderLine = true;
                                } else {
                                    iSapn.updateDrawState(wPaint);
                                }

                                // For text runs, width and height are recomputed after each span
                                // at base or mark size, so the final pass decides sWidth; once an
                                // image span is seen, its size is kept.
                                if (!isImage) {
                                    if (!(isSup || isSub)) {
                                        wPaint.setTextSize(paint.getTextSize());
                                        sWidth = wPaint.measureText(sText);
                                        sHeight = -wPaint.ascent() + wPaint.descent();
                                    } else {
                                        wPaint.setTextSize(markPaint.getTextSize());
                                        sWidth = wPaint.measureText(sText);
                                        sHeight = -wPaint.ascent() + wPaint.descent();
                                    }
                                }

                                sIndex++;
                            }

                        } else {
                            // A run without spans is measured at base size; sHeight stays 0, and
                            // only the image branch reads it.
                            wPaint.setTextSize(paint.getTextSize());
                            sWidth = wPaint.measureText(sText);
                        }

                        // The background fills the run's width over the full line height and is
                        // painted before the text so the text lies on top; the paint's color and
                        // style are restored for the text.
                        if (isBgColor) {
                            BackgroundColorSpan bgColor = (BackgroundColorSpan) spans[bgColorIndex];
                            if (bgColor != null) {
                                int pColor = wPaint.getColor();
                                Paint.Style pStyle = wPaint.getStyle();
                                wPaint.setColor(bgColor.getBackgroundColor());
                                wPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                RectF bgRect = new RectF(x, y, x + sWidth, y + lHeight);
                                canvas.drawRect(bgRect, wPaint);
                                wPaint.setColor(pColor);
                                wPaint.setStyle(pStyle);
                            }
                        }

                        // 当前行包含图片
                        if (isImage) {
                            UbbImageSpan imageSpan = (UbbImageSpan) spans[imageIndex];
                            // 该图片span含有路径或url,才进行绘制
                            if (imageSpan != null && imageSpan.getSrc() != null && !TextUtils.isEmpty(imageSpan.getSrc()) && imageSpan.getSrc().indexOf("/") >= 0 && imageFolder != null) {
                                float hMargin = 0;
                                // 获取图片原尺寸，缩放尺寸和缩放比率
                                float w = imageSpan.getImageWidth();
                                float h = imageSpan.getImageHeight();
                                // When the span gives no size, the file header supplies it, as in
                                // handleImageSize, so measure and draw start from the same size.
                                if (w == 0 && h == 0) {
                                    File rFile = imageSpan.getFile();
                                    if (rFile != null && rFile.exists()) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(rFile.getAbsolutePath(), options);
                                        if (!(options.mCancel || options.outWidth == -1 || options.outHeight == -1)) {
                                            w = options.outWidth;
                                            h = options.outHeight;
                                        }
                                    }
                                }

                                // Formula and table images are scaled by text size over a fixed
                                // base and shifted by a margin scaled the same way; for example
                                // text size 60 turns a 100x40 EQ image into 200x80 with hMargin 8
                                // * 2 = 16.
                                if (imageSpan.getType() == UbbConstant.ImageType.FORMULA_TYPE_LATEX) {
                                    float sRatio = paint.getTextSize() / 33;
                                    float tvRatio = paint.getTextSize() / 30;
                                    hMargin = latexMargin * tvRatio;
                                    w = w * sRatio;
                                    h = h * sRatio;
                                } else if (imageSpan.getType() == UbbConstant.ImageType.FORMULA_TYPE_EQ) {
                                    float sRatio = paint.getTextSize() / 30;
                                    float tvRatio = paint.getTextSize() / 30;
                                    hMargin = eqMargin * tvRatio;
                                    w = w * sRatio;
                                    h = h * sRatio;
                                } else if (imageSpan.getType() == UbbConstant.ImageType.FORMULA_TYPE_TABLE) {
                                    float sRatio = paint.getTextSize() / 30;
                                    float tvRatio = paint.getTextSize() / 30;
                                    hMargin = tabelMargin * tvRatio;
                                    w = w * sRatio;
                                    h = h * sRatio;
                                }
                                // A scaled image wider than bound shrinks to bound, keeping its
                                // aspect ratio, and loses its margin; bound 150 turns 200x80 into
                                // 150x60.
                                if (w > bound) {
                                    // 如果渲染宽度尺寸过大，则等比例缩放
                                    h = bound * h / w;
                                    w = bound;
                                    hMargin = 0;
                                }
                                // 图片上边缘
                                int imgTop = (int) (y + lHeight / 2 - sHeight / 2);
                                boolean isUnusable;
                                // The earlier check that the source contains a slash means this
                                // path is never null.
                                String path = getLocalDrawablePath(imageSpan.getSrc(), imageFolder);


                                File imageFile = new File(path);

                                // A missing file and a file whose header cannot be decoded both
                                // count as unusable and end up in unDraws.
                                if (imageFile.exists()) {

                                    isUnusable = isImageDamaged(imageFile.getAbsolutePath());
                                } else {
                                    isUnusable = true;
                                }


                                Drawable drawable = null;
                                if (imageFile.exists() && !isUnusable) {
                                    drawable = Drawable.createFromPath(path);
                                }

                                if (drawable != null) {
                                    // LaTeX and EQ images are tinted with the current text color;
                                    // SRC_IN keeps only the image's alpha, so their shape appears
                                    // in that color.
                                    if (imageSpan.getType() == UbbConstant.ImageType.FORMULA_TYPE_LATEX) {
                                        drawable.setColorFilter(wPaint.getColor(), PorterDuff.Mode.SRC_IN);
                                    } else if (imageSpan.getType() == UbbConstant.ImageType.FORMULA_TYPE_EQ) {
                                        drawable.setColorFilter(wPaint.getColor(), PorterDuff.Mode.SRC_IN);
                                    }

                                    // Formula and table images are shifted right by hMargin; only
                                    // the other image types that have a file are recorded in
                                    // ranges, with their drawn bounds and local path.
                                    if (imageSpan.getType() == UbbConstant.ImageType.FORMULA_TYPE_LATEX || imageSpan.getType() == UbbConstant.ImageType.FORMULA_TYPE_EQ || imageSpan.getType() == UbbConstant.ImageType.FORMULA_TYPE_TABLE) {
                                        drawable.setBounds((int) (x + hMargin), imgTop, (int) (x + hMargin + w), (int) (imgTop + h));
                                    } else {
                                        drawable.setBounds(x, imgTop, (int) (x + w), (int) (imgTop + h));
                                        // 记录每个图片位置信息
                                        if (imageSpan.getFile() != null) {
                                            synchronized (syncRangeLoak) {
                                                ranges.add(new UbbImageBoundEntity(x, imgTop, (int) (x + w), (int) (imgTop + h), imageSpan.getSrc(), path));
                                            }
                                        }
                                    }
                                    drawable.draw(canvas);
                                    // The decoded bitmap belongs only to this local drawable and
                                    // its pixels are now in the cache, so it is recycled at once.
                                    if (drawable instanceof BitmapDrawable) {
                                        if (((BitmapDrawable) drawable).getBitmap() != null) {
                                            ((BitmapDrawable) drawable).getBitmap().recycle();
                                        }
                                    }
                                } else {
                                    // Images that could not be drawn are recorded with the bounds
                                    // they would have occupied, including hMargin for formula and
                                    // table types.
                                    synchronized (syncUnDrawsLoak) {
                                        if (imageSpan.getType() == UbbConstant.ImageType.FORMULA_TYPE_LATEX || imageSpan.getType() == UbbConstant.ImageType.FORMULA_TYPE_EQ || imageSpan.getType() == UbbConstant.ImageType.FORMULA_TYPE_TABLE) {
                                            unDraws.add(new UbbImageBoundEntity((int) (x + hMargin), imgTop, (int) (x + hMargin + w), (int) (imgTop + h), imageSpan.getSrc(), path));
                                        } else {
                                            unDraws.add(new UbbImageBoundEntity(x, imgTop, (int) (x + w), (int) (imgTop + h), imageSpan.getSrc(), path));
                                        }
                                    }
                                }
                            }

                            // x advances by the measured image width even when nothing was drawn,
                            // so the rest of the line keeps its positions.
                            x += sWidth;
                            if (sNext != lEnd) {
                                sStart = sNext;
                            } else {
                                break;
                            }
                        } else {
                            // 着重号
                            if (isDot && !isSup && !isSub && !isImage) {
                                float dX = x;
                                // Dots sit a quarter of the base text height above the line
                                // bottom, one centered under each character; a base height of 36
                                // puts them 9 px above.
                                float dY = y + lHeight - (fm.descent - fm.ascent) / 4;
                                for (int index = 0; index < sText.length(); index++) {
                                    String iText = String.valueOf(sText.charAt(index));

                                    float iw = wPaint.measureText(iText);

                                    // Only characters accepted by isMatchDotReg get a dot, 5 px
                                    // wide; spaces and punctuation still advance dX, and the
                                    // stroke width returns to 0 for later drawing.
                                    if (isMatchDotReg(iText)) {
                                        wPaint.setStrokeWidth(5);
                                        canvas.drawPoint(dX + iw / 2, dY, wPaint);
                                        wPaint.setStrokeWidth(0);
                                    }
                                    dX += iw;
                                }
                            }

                            // 下划线
                            if (isUnderLine && !isImage) {
                                // The underline uses the same offset from the line bottom as the
                                // dots and spans the run's width at the current text size.
                                float iTop = y + lHeight - (fm.descent - fm.ascent) / 4;
                                float iWidth = wPaint.measureText(sText);

                                wPaint.setStrokeWidth(1.5f);
                                canvas.drawLine(x, iTop, x + iWidth, iTop, wPaint);
                                wPaint.setStrokeWidth(0);
                            }

                            // 波浪线
                            if (isWaveLine && !isImage) {
                                float iTop = y + lHeight - (fm.descent - fm.ascent) / 4;
                                // iRight is the right-hand x coordinate of the run.
                                float iRight = x + wPaint.measureText(sText);

                                wPaint.setStrokeWidth(1.5f);
                                wPaint.setStyle(Paint.Style.STROKE);
                                Path path = new Path();

                                // The wave is a polyline sampled every pixel at iTop + 2 sin(2π(ix
                                // - x)/10), swinging 2 px above and below iTop with a 10 px
                                // period.
                                for (float ix = x; ix <= iRight; ix++) {
                                    if (ix == x) {
                                        path.moveTo(ix, (float) (2 * Math.sin(2 * Math.PI / 10 * (ix - x)) + iTop));
                                    } else {
                                        path.lineTo(ix, (float) (2 * Math.sin(2 * Math.PI / 10 * (ix - x)) + iTop));
                                    }
                                }

                                canvas.drawPath(path, wPaint);
                                path.reset();
                                wPaint.setStrokeWidth(0);
                                wPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                            }

                            // 普通字符/上标/下标
                            // 普通文本基线
                            float iTop = y + lHeight / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
                            // 上标下标
                            if (isSup && isSub) {
                                // The default baseline centers the base text box in the line: with
                                // lHeight 36, ascent -28 and descent 8, iTop = y + 18 - 8 + 18 = y
                                // + 28. With both marks the same centering uses markFm at mark
                                // size.
                                wPaint.setTextSize(markPaint.getTextSize());
                                iTop = y + lHeight / 2 - markFm.descent + (markFm.descent - markFm.ascent) / 2;
                            } else if (isSup) {
                                wPaint.setTextSize(markPaint.getTextSize());

                                float li = -paint.ascent() + paint.descent();
                                float lst = -markFm.descent + (markFm.descent - markFm.ascent) / 2;
                                // The mark box is centered on the top edge of a base-height box
                                // centered in the line; for example lHeight 54, li 36, mark ascent
                                // -14 and descent 4 give box top y + 9, lst 5 and baseline y + 14,
                                // so the mark spans y to y + 18.
                                iTop = y + lHeight / 2 - li / 2 + lst;
                            } else if (isSub) {
                                wPaint.setTextSize(markPaint.getTextSize());

                                float li = -paint.ascent() + paint.descent();
                                float lmi = -markPaint.ascent() + markPaint.descent();
                                float lst = -markFm.descent + (markFm.descent - markFm.ascent) / 2;
                                // The mark box ends at the bottom edge of the centered base box;
                                // with the same numbers the base bottom is y + 45, the baseline y
                                // + 45 - 9 + 5 = y + 41, and the mark spans y + 27 to y + 45.
                                iTop = y + lHeight / 2 + li / 2 - lmi / 2 + lst;
                            } else {
                                wPaint.setTextSize(paint.getTextSize());
                            }
                            canvas.drawText(sText, x, iTop, wPaint);

                            // x is an int, so each advance drops the fraction of x + sWidth; for
                            // example x 10 and width 12.7 give 22.
                            x += sWidth;
                            if (sNext != lEnd) {
                                sStart = sNext;
                            } else {
                                break;
                            }
                        }
                    }

                    y += lHeight;
                }
            }
            return !isCancelled();
        }

        /**
         * 内置符号匹配
         *
         * @param content 待检测文字
         * @return 是否匹配成功
         */
        private boolean isMatchDotReg(String content) {
            if (dotPattern == null) {
                // Compiled once per task on first use; it accepts text made only of characters in
                // the two listed Unicode ranges or ASCII letters, digits and underscore, and draw
                // passes one character at a time.
                dotPattern = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]+$");
            }
            return dotPattern.matcher(content).matches();
        }

        /*-------------------------------------------图片缩放函数-------------------------------------------*/

        /**
         * 预计算图片尺寸
         *
         * @param image         待计算图片
         * @param outBoundWidth 预计渲染总宽度
         * @return 图片预计尺寸
         */
        private SizeModel handleImageSize(UbbImageSpan image, float outBoundWidth) {
            if (image == null || outBoundWidth <= 0) {
                return null;
            }

            // 图片计算尺寸
            float sWidth;
            float sHeight;

            // 获取图片原尺寸
            float w = image.getImageWidth();
            float h = image.getImageHeight();
            // Zero width and height mean the span gives no size, so the file header is read; an
            // unreadable or missing file leaves the size at 0 by 0.
            if (w == 0 && h == 0) {
                File rFile = image.getFile();
                if (rFile != null && rFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(rFile.getAbsolutePath(), options);
                    if (!(options.mCancel || options.outWidth == -1 || options.outHeight == -1)) {
                        w = options.outWidth;
                        h = options.outHeight;
                    }
                }
            }

            // Width here counts the margin on both sides; for example text size 60 and an EQ image
            // 100 wide give 100 * 2 + 8 * 2 * 2 = 232.
            if (image.getType() == UbbConstant.ImageType.FORMULA_TYPE_LATEX) {
                float sRatio = paint.getTextSize() / 33;
                float tvRatio = paint.getTextSize() / 30;

                sWidth = w * sRatio + latexMargin * tvRatio * 2;
                sHeight = h * sRatio;
            } else if (image.getType() == UbbConstant.ImageType.FORMULA_TYPE_EQ) {
                float sRatio = paint.getTextSize() / 30;
                float tvRatio = paint.getTextSize() / 30;

                sWidth = w * sRatio + eqMargin * tvRatio * 2;
                sHeight = h * sRatio;
            } else if (image.getType() == UbbConstant.ImageType.FORMULA_TYPE_TABLE) {
                float sRatio = paint.getTextSize() / 30;
                float tvRatio = paint.getTextSize() / 30;

                sWidth = w * sRatio + tabelMargin * tvRatio * 2;
                sHeight = h * sRatio;
            } else {
                // Other image types keep their own pixel size.
                sWidth = w;
                sHeight = h;
            }
            // 如果图片宽度超出渲染总宽度，则进行缩放
            if (sWidth > outBoundWidth) {
                // Capping keeps the aspect ratio; bound 150 and 232x80 give 150 by about 51.7.
                sHeight = sHeight * outBoundWidth / sWidth;
                sWidth = outBoundWidth;
            }

            return new SizeModel(sWidth, sHeight);
        }

        /**
         * Holds one computed width and height pair in pixels.
         */
        private class SizeModel {
            private float sw, sh;

            public SizeModel(float width, float height) {
                setWidth(width);
                setHeihgt(height);
            }

            public float getWidth() {
                return sw;
            }

            public void setWidth(float w) {
                sw = w;
            }

            public float getHeihgt() {
                return sh;
            }

            public void setHeihgt(float h) {
                sh = h;
            }
        }
    }
}
