/*
 * Prepares text for display and converts between strings and streams. The span builders strip HTML
 * with Html.fromHtml. They then either colour regex matches red or place drawables over
 * placeholder characters added at the start and end. ignoreUBB2Other replaces bracket-tag blocks
 * and colon codes, then wraps the result in quote icons through addFirstEnd.
 */
package com.melronia.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.melronia.gugubaby.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.protocol.HTTP;

public class StringUtils {

	public static SpannableStringBuilder ignoreUBB2Other(Context context, String s, String other) {
		// The first pattern is greedy and runs from the first opening tag to the last closing tag,
		// so "[b]x[/b] y [i]z[/i]" becomes a single replacement. The second pattern replaces any
		// run between colons that has no whitespace.
		Pattern pattern = Pattern.compile("\\[[a-z][^\\]]*\\][\\S\\s]*\\[\\/[a-z]+\\]");
		Pattern phPattern=Pattern.compile(":\\S*:");
		Matcher m = pattern.matcher(s);
		if (m.find()) {
			s = m.replaceAll(other);
		}
		m = phPattern.matcher(s);
		if (m.find()) {
			s = m.replaceAll(other);
		}
		s = s.trim();
		// Text left empty after trimming is shown as three dots, so the quote icons still enclose
		// something.
		return StringUtils.addFirstEnd(R.drawable.icon_quote_m_s,R.drawable.icon_quote_m_e, org.apache.commons.lang.StringUtils.isEmpty(s) ? "..." : s, context);
	}
	public static SpannableStringBuilder parse(String str,String mat,Context context){
		str = Html.fromHtml(str).toString();
		SpannableStringBuilder sb = new SpannableStringBuilder(str);
		Pattern p = Pattern.compile(mat);
		// The matcher reads sb directly; adding spans leaves its characters unchanged, so match
		// positions stay valid while the loop colours them.
		Matcher m = p.matcher(sb);
		while (m.find()) {
			ForegroundColorSpan color = new ForegroundColorSpan(Color.RED);
			sb.setSpan(color,m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
	
	public static SpannableStringBuilder addAtFirst(int id,String str,Context context){
		// The leading ^ is a placeholder character that the ImageSpan draws over; with an id of 0,
		// no drawable is loaded.
		str = "^"+Html.fromHtml(str).toString();
		SpannableStringBuilder ssb=new SpannableStringBuilder(str);
		Drawable d = null;
		ImageSpan span=null;
		if(id!=0)d=context.getResources().getDrawable(id);
		if(d!=null){
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			span=new ImageSpan(d);
		}
		ssb.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return ssb;
	}
	
	public static SpannableStringBuilder addFirstEnd(int first,int end,String str,Context context){
		str = "^"+Html.fromHtml(str).toString()+"^";
		SpannableStringBuilder ssb=new SpannableStringBuilder(str);
		Drawable d = null;
		if(first!=0)d=context.getResources().getDrawable(first);
		ImageSpan span=null;
		if(d!=null){
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			span=new ImageSpan(d);
		}
		ssb.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		d = null;
		if(end!=0)d=context.getResources().getDrawable(end);
		span=null;
		if(d!=null){
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			span=new ImageSpan(d);
		}
		// The end span covers the trailing ^ appended after the text, at length-1.
		ssb.setSpan(span, ssb.length()-1, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return ssb;
	}
	
	public static String parse(InputStream in) throws IOException{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while((line = reader.readLine()) != null){
			// Each line is decoded with the platform charset, and its bytes are then read again as
			// UTF-8. Lines are appended without their line breaks, so they run together.
			sb.append(new String(line.getBytes(),HTTP.UTF_8));
		}
		return sb.toString();
	}
	
	public static InputStream parse(String src){
		// Encodes with the platform default charset.
		return new ByteArrayInputStream(src.getBytes());
	}
	
	/**
	 * Current time in milliseconds as decimal text.
	 */
	public static String getTimeString(){
		return Calendar.getInstance().getTimeInMillis()+"";
	}
}
