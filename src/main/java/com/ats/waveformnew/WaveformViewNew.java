/*
 * Exposes the Waveform renderer as a layout View. onDraw hands the canvas to the Waveform, and the
 * public setters pass their calls on to it. onMeasure sizes the view from the measure spec,
 * falling back to a desired size.
 */
package com.ats.waveformnew;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

public class WaveformViewNew extends View {

	private static final String LOGTAG = "WaveformView.java";
	/**
	 * Static, so the desired size is shared by every instance of this view.
	 */
	private static int m_DesiredWidth = 400;
	private static int m_DesiredHeight = 200;

	private Waveform m_Waveform;

	
	//-----------------------------------------------------------------------
	// *** Constructor ***
	public WaveformViewNew(Context context) {
		this(context, null);
	}
	public WaveformViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Passes this view so the Waveform can set its layer type, read its width and invalidate
		// it when a graph is ready.
		m_Waveform = new Waveform(context, this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		m_Waveform.draw(canvas);
	}

	//-----------------------------------------------------------------------
	public void close() {
		m_Waveform.close();
	}
	
	//-----------------------------------------------------------------------
	public void setWaveformListener(Waveform.WaveformListener listener) {
		m_Waveform.setWaveformListener(listener);
	}

	//-----------------------------------------------------------------------
	public void setAudioUri(Uri uri) {
		m_Waveform.setAudioUri(uri);
	}
	public void setAudioFilePath(String filePath) {
		m_Waveform.setAudioFilePath(filePath);
	}

	//-----------------------------------------------------------------------
	public void setPosition(int pos) {
		// Invalidates so the new position line is drawn at once; setColors does not, so new colors
		// appear on the next draw.
		m_Waveform.setPosition(pos);
		this.invalidate();
	}

	//-----------------------------------------------------------------------
	public void setColors(int colorBg, int colorWave, int colorMark) {
		m_Waveform.setColors(colorBg, colorWave, colorMark);
	}

	//-----------------------------------------------------------------------
	public void setDesiredSize(int desiredWidth, int desiredHeight) {
		// Only read in onMeasure, so a new size takes effect at the next measure pass.
		m_DesiredWidth = desiredWidth;
		m_DesiredHeight = desiredHeight;
	}

	//-----------------------------------------------------------------------
	// *** onMeasure ***
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth;
		int measuredHeight;

		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);

		if (wMode == MeasureSpec.EXACTLY) {
			measuredWidth = wSize;
		} else if (wMode == MeasureSpec.AT_MOST) {
			// Under AT_MOST the desired size is capped by the parent: for example, a limit of 300
			// with a desired 400 gives 300.
			measuredWidth = Math.min(m_DesiredWidth, wSize);
		} else {
			// UNSPECIFIED ignores the spec size and uses the desired size.
			measuredWidth = m_DesiredWidth;
		}
		if (hMode == MeasureSpec.EXACTLY) {
			measuredHeight = hSize;
		} else if (hMode == MeasureSpec.AT_MOST) {
			measuredHeight = Math.min(m_DesiredHeight, hSize);
		} else {
			measuredHeight = m_DesiredHeight;
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
