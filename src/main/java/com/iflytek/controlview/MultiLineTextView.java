/*
 * A TextView that appends icon spans taken from the RingIconHelper singleton after its text,
 * choosing the icons by the integer lineMode and the two enable flags. When its size changes, it
 * puts back sourceText and appends the icons again. If appending throws
 * ArrayIndexOutOfBoundsException, it falls back to displayText with the spaces stripped.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字控件，按显示类型在文字后追加图标
 */
public class MultiLineTextView extends TextView {
	//显示的String内容
	private CharSequence displayText = "";
	/**
	 * The plain text that is restored before the icons are appended again. While it is null, size
	 * changes leave the text alone.
	 */
	private CharSequence sourceText = null;
	//显示类型
	private int lineMode = -1;
	/**
	 * When set, the tail icon is appended after whatever the mode added, including modes that add
	 * nothing.
	 */
	private boolean trailingEnabled = false;
	//是否需要添加标识
	private boolean prefixEnabled = false;
	private Context context;
	
	public MultiLineTextView(Context context) {
		super(context);
		this.context = context;
	}     

	public MultiLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MultiLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Returns "" rather than null when no source text is held.
	 */
	public String getSrcText(){
		return sourceText == null ? "" : sourceText.toString();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(sourceText == null){
			return;
		}
		if(w!=oldw || oldh!=h){
			// setText has to run first, because it replaces the whole text. Appending first would
			// lose the icons, and not resetting would stack another set of icons on every resize.
			this.setText(sourceText);
			this.applyLineMode(lineMode);
		}
	}
	
	/**
	 * 根据不同的逻辑设置不同的样式，并添加不同的图标，放入到TextView中
	 * @param value 不同的逻辑
	 */
	private void applyLineMode(Integer value){
		if (value == null) {
			return;
		}
		// Modes 1 to 7 combine indent, optional prefix and suffix, and modes 8 to 14 add the mark
		// to those same combinations. Modes 4 and 12 append no indent. Pairs such as 1 and 3, or 5
		// and 7, append the same icons. For example, mode 13 with prefixEnabled appends indent,
		// prefix, suffix and mark in that order. Values outside 1 to 14 append nothing here.
		try {
			switch (value) {
				case 1:
					appendIndent();
					if (prefixEnabled) {
						appendPrefix();
					}
					break;
				case 2:
					appendIndent();
					break;
				case 3:
					appendIndent();
					if (prefixEnabled) {
						appendPrefix();
					}
					break;
				case 4:
					appendSuffix();
					break;
				case 5:
					appendIndent();
					if (prefixEnabled) {
						appendPrefix();
					}
					appendSuffix();
					break;
				case 6:
					appendIndent();
					appendSuffix();
					break;
				case 7:
					appendIndent();
					if (prefixEnabled) {
						appendPrefix();
					}
					appendSuffix();
					break;
				case 8:
					appendMark();
					break;
				case 9:
					appendIndent();
					if (prefixEnabled) {
						appendPrefix();
					}
					appendMark();
					break;
				case 10:
					appendIndent();
					appendMark();
					break;
				case 11:
					appendIndent();
					if (prefixEnabled) {
						appendPrefix();
					}
					appendMark();
					break;
				case 12:
					appendSuffix();
					appendMark();
					break;
				case 13:
					appendIndent();
					if (prefixEnabled) {
						appendPrefix();
					}
					appendSuffix();
					appendMark();
					break;
				case 14:
					appendIndent();
					appendSuffix();
					appendMark();
					break;
				default:
					break;
			}
			if (trailingEnabled) {
				appendTail();
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			//取消掉displayText全部空格
			this.setText(displayText.toString().replaceAll("[ ]+", ""));
		}
	}
	
	/**
	 * Each of these five helpers appends a single span, built from the context stored at
	 * construction, to the end of the current text.
	 */
	private void appendPrefix() {
		append(RingIconHelper.getInstance().getFreeIconSpanned(context));
	}
	
	private void appendIndent() {
		append(RingIconHelper.getInstance().getColorRingSpanned(context));
	}
	
	private void appendSuffix() {
		append(RingIconHelper.getInstance().getNewIconSpanned(context));
	}
	
	private void appendMark() {
		append(RingIconHelper.getInstance().getHotIconSpanned(context));
	}
	
	private void appendTail() {
		append(RingIconHelper.getInstance().getSmsIconSpanned(context));
	}
}
