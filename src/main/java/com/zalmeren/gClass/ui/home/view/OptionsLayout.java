/*
 * Renders one answer option: HTML content in a transparent WebView, a divider that is hidden for
 * the last option, and a status icon showing whether this option's id appears in the
 * comma-separated answer. Before display, p tags are rewritten as div tags through myReplaceAll.
 * For item types other than 3, the option id and a separator are put in front of the content in a
 * left-floated block. init reads fields that only the six-argument constructor sets.
 */
package com.zalmeren.gClass.ui.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.message.WorkContent;

public class OptionsLayout extends LinearLayout
{
	private Context           mContext;
	private ImageView         mOptionStatusIV;
	private WebView           mOptionContentWV;
	private WorkContent.ItemsBean.OptionsBean bean;
	private int position;

    private int mOptionCount;
    private String myAnswer;
    private int mItemType;

	public OptionsLayout(Context context, WorkContent.ItemsBean.OptionsBean bean, int position, int optionCount, int itemType, String answer) {
		super(context);
		this.bean = bean;
		this.position = position;
        this.mOptionCount = optionCount;
        this.mItemType = itemType;
        this.myAnswer = answer;
		init(context);

	}
	public OptionsLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public OptionsLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.item_option, this);
		mOptionStatusIV = (ImageView) findViewById(R.id.iv_option_status);
		mOptionContentWV = (WebView) findViewById(R.id.wv_option_content);

        View line = findViewById(R.id.v_option_line);
        // position is zero-based. With an option count of 4, only position 3 hides the divider.
        if(position == mOptionCount - 1){
            line.setVisibility(GONE);
        }else{
            line.setVisibility(VISIBLE);
        }
		// This takes two passes. For "<p>x</p>", the first pass gives "<div>x</p>", and the second
		// turns the trailing "/p>" into "/div>", giving "<div>x</div>".
		String optionContent = myReplaceAll(bean.getContent(),"<p","<div");

		optionContent = myReplaceAll(optionContent,"/p>","/div>");
		String content;
		// Type 3 shows the content on its own, without the id prefix.
		if(mItemType!=3){
			content = "<span style=\"font-size: 14px;\"><div style=\"float:left;\"><span>"+bean.getOptionId()+"、</span></div>"+optionContent+"</span>\n";
		}else{
			content = optionContent;
		}

		// A color value of 0 is fully transparent, so the row background shows through the
		// WebView.
		mOptionContentWV.setBackgroundColor(0); //透明
		mOptionContentWV.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        // A null answer marks the option not selected, and an empty answer leaves the icon
        // untouched. Otherwise each piece either sets selected and stops the loop, or sets not
        // selected, so the icon ends as selected if any piece matches. With answer "B,D" and
        // option id "D", the first pass sets not selected and the second sets selected.
        if (myAnswer == null) {
            mOptionStatusIV.setBackgroundResource(R.drawable.answer_not_selected);
        } else if (!myAnswer.isEmpty()) {
            for (int i = 0; i < myAnswer.split(",").length; i++) {
                if (myAnswer.split(",")[i].equals(bean.getOptionId())) {
                    mOptionStatusIV.setBackgroundResource(R.drawable.answer_selected);
                    break;
                } else {
                    mOptionStatusIV.setBackgroundResource(R.drawable.answer_not_selected);

                }
            }
        }

	}

	/**
	 * String.split treats the pattern as a regular expression. The patterns used here contain no
	 * special characters, so they match literally. Plain text with no p tags, such as "plain",
	 * becomes "<div>plain" after the first pass and "<div>plain</div>" after the second.
	 */
	private String myReplaceAll(String oldString,String regulationg,String replace){
		String x[]=oldString.split(regulationg);
		String string="";
		for(int i=0;i<x.length;i++){
			if(i==x.length-1){
				string+=x[i];
				// split drops trailing empty pieces, so a match at the very end would otherwise be
				// lost. Checking the end of the source puts that single trailing replacement back.
				if(oldString.endsWith(regulationg)){
					string+=replace;
				}
			}else{
				// Each inner split point gets the replacement back; the last piece is handled
				// separately so no replacement is added after it unless the source ended with a
				// match.
				string+=x[i]+replace;
			}
		}
		// When split gives a single piece and no trailing match was replaced, the text is wrapped
		// instead: "<div>" is added in front for the "<p" pass, and "</div>" after for the "/p>" pass.
		if(x.length==1 && !oldString.endsWith(regulationg)){
			if (regulationg.substring(0,1).equals("<")){
				string = "<div>" +string;
			}else if (regulationg.substring(0,1).equals("/")){
				string = string +"</div>";
			}
		}
		return string;
	}
}
