/*
 * Lays out and draws a block of text. setText splits it into lines, either at newlines or by
 * word-wrapping to a maximum width, and setSize measures the block through the CanvasHelper given
 * at construction. draw paints the lines, optionally over a rounded background with a frame.
 * setText must run before draw, getWidth or getHeight, since lines and size are set only there.
 */
package com.ixdatia.gui.controls.camera;

import android.graphics.Color;

import com.ixdatia.gui.controls.CanvasHelper;

import java.text.BreakIterator;
import java.util.ArrayList;

public class TextUIElement implements IUIElement
{	
	private float font_size;
	private int border_color;
	private int bg_color;
	private int text_color;	
	private float padding;
	
	private BreakIterator boundary;
	
	private CanvasHelper canvas_ex;	
	
	private String[] lines;
	private float width;
	private float height;
	
	private boolean draw_border;
	
	@Override
	public float getWidth()
	{
		return width;
	}

	@Override
	public float getHeight()
	{
		return height;
	}	
	
	
	public TextUIElement(float font_size, CanvasHelper canvas,  boolean draw_border)
	{
		// Defaults: white frame, black background, white text and 3 pixels of padding.
		this(font_size, Color.WHITE, Color.BLACK, Color.WHITE, 3f, canvas, draw_border);
	}
	
	
	public TextUIElement(float font_size, int border_color, int bg_color, int text_color, float padding, CanvasHelper canvas, boolean draw_border)
	{
		this.font_size = font_size;
		this.border_color = border_color;
		this.bg_color = bg_color;
		this.text_color = text_color;
		this.padding = padding;
		this.canvas_ex = canvas;
		this.draw_border = draw_border;
	}
	
		
	
	public void setText(String text)
	{	
		// Font size is set first because the measuring in setSize depends on it.
		canvas_ex.setFontSize(font_size);
		
		ArrayList<String> res_lines = new ArrayList<String>();
		int start = 0;
		int end = text.indexOf('\n', start);
		// Example: "a\nb\n" gives "a", "b" and a trailing empty line; text without a newline gives
		// one line.
		while (end != -1)
		{
			String line = text.substring(start, end);
			res_lines.add(line);
			start = end + 1;    
			end = text.indexOf('\n', start);            	
		}
		String line = text.substring(start, text.length());
		res_lines.add(line);
				
		lines = new String[res_lines.size()];
		res_lines.toArray(lines);
			
		this.setSize(lines);
	}
	
	
	public void setText(String text, float max_width)
	{		
		canvas_ex.setFontSize(font_size);
		
		// Padding on both sides comes off the allowed width, e.g. 250 with padding 3 leaves 244.
		float text_width = max_width - 2f * padding;		
		
		ArrayList<String> res_lines = new ArrayList<String>();
		if (this.boundary == null)
		{
			boundary = BreakIterator.getWordInstance();
		}
		boundary.setText(text);
		int start = boundary.first();
		int end = boundary.next();
		int prev_end = start;
		// Wrap at word boundaries once the current line gets wider than the available width
		while (end != -1)
		{
			String line = text.substring(start, end);
			
			String prev_line = text.substring(start, prev_end);
			float line_width = canvas_ex.getTextWidth(line);
			// When adding the next segment overflows, the line up to the previous boundary is
			// emitted and a new one starts there; a single segment wider than the limit is emitted
			// alone on the next pass, so a line can still exceed the width.
			if (line_width > text_width)
			{
				if (prev_line.length() > 0)
				{
					res_lines.add(prev_line);
				}
				start = prev_end;
			}
			
			prev_end = end;			
			end = boundary.next();
		}
		
		// The rest, from start to the last boundary, forms the final line; empty text yields one
		// empty line.
		String line = text.substring(start, prev_end);
		res_lines.add(line);
						
		lines = new String[res_lines.size()];
		res_lines.toArray(lines);
		
		this.setSize(lines);
	}	
	
	
	@Override
	public void draw(CanvasHelper canvas)
	{
		canvas.setFontSize(font_size);
		
		if (draw_border)
		{
			this.drawWithBorder(canvas);
		}
		else
		{
			drawText(canvas);
		}
	}
	
	
	private void setSize(String[] lines)
	{
		float text_width = 0;
				
		for (int i=0; i<lines.length; i++)
		{	
			float line_width = canvas_ex.getTextWidth(lines[i]);
			
			if (text_width < line_width)
			{
				text_width = line_width;
			}		
		}
		
		float text_height = canvas_ex.getTextLineHeight() * lines.length;
		
		this.width = text_width +  2f * padding;
        this.height = text_height + 2f * padding;
	}
	
	
	private void drawWithBorder(CanvasHelper canvas)	
	{ 	
		//-------------------------------------------------------------------------
        // Draw background
        canvas.setStrokeWidth(1f);
		canvas.setFill(true);
		canvas.setColor(bg_color);
		// The background fills first, then the frame outlines the same box with 4-pixel rounded
		// corners.
		canvas.drawRoundRect(0, 0, width, height, 4f);
		//-------------------------------------------------------------------------
        // Draw frame
        canvas.setFill(false);
        canvas.setColor(border_color);
        canvas.drawRoundRect(0, 0, width, height, 4f);
        //-------------------------------------------------------------------------
        // Draw POI text
       drawText(canvas);
	}
	
	private void drawText(CanvasHelper canvas)
	{
		float line_height = canvas.getTextLineHeight();
		
        for (int i=0; i<lines.length; i++)
        {	        	
        	String text = lines[i];
        	
        	canvas.setFill(true);
	        canvas.setStrokeWidth(0f);
	        canvas.setColor(this.text_color);
	        // Each baseline is the line's top plus the ascent, and row i starts at padding plus i
	        // line heights.
	        canvas.drawText(padding,  padding + line_height * i + canvas.getTextAscent(), text, false);
        }
	}
}
