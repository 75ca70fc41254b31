package com.iflytek.EducationCloudClient.utilities.superEdit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示动态的HTML内容，其中的表情文字（如"[weixiao]"）显示为表情图片
 */
public class SpanTextView extends TextView {
    private static final Pattern EXPRESSION = Pattern.compile("\\[([a-z]+)\\]");

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 表情名对应的图片资源，没有时为0
     */
    public static int getExpressionId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    public void setHtmlText(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        Matcher matcher = EXPRESSION.matcher(text);
        int size = (int) (getTextSize() * 1.3f);
        while (matcher.find()) {
            int id = getExpressionId(getContext(), matcher.group(1));
            if (id != 0) {
                Drawable drawable = getResources().getDrawable(id);
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(drawable), matcher.start(),
                        matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
    }
}
