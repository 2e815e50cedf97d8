/*
 * Draws an audio waveform into a View. Loading an audio source hands it to an AudioGraphFactory;
 * the factory's done callback stores the AudioGraph, makes the whole duration the visible range,
 * resets offset and position, redraws and notifies the listener. Each draw renders the background,
 * the graph's peaks and a position line into a reusable off-screen bitmap and then copies that
 * bitmap to the view's canvas. Positions map to x pixels through m_ShuttleRange and m_Offset, so
 * the helpers here, the graph peaks and the position line all share one scale.
 */
package com.ats.waveformnew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;

import java.io.File;

public class Waveform {
	private static final String LOGTAG = "Waveform.java";
	private static final int GRAPH_LINE_W = 1;

	// Paints
	private Paint		m_PaintLine;

	// Audio data
	private Uri			m_AudioUri = null;
	private int			m_AudioDuration = 0;

	/**
	 * Created once in the constructor; its done callback is the only place m_Graph and
	 * m_AudioDuration are set from audio.
	 */
	private AudioGraphFactory		m_GraphFactory;
	private AudioGraph				m_Graph;
	
	// Colors
	private int			m_ColorBg;
	private int			m_ColorPos;
	private int			m_ColorGraph;

	// For drawing
	protected Bitmap	m_BmpWork = null;
	protected Canvas	m_CanvasWork = null;
	int					m_ShuttleRange = 300;
	/**
	 * The position units that span the view's full width; the done callback sets this to the audio
	 * duration.
	 */
	int					m_Range = 300;
	/**
	 * Position shown at the left edge; it is subtracted before a position is converted to x.
	 */
	int					m_Offset = 0;
	int					m_Position = 0;
	
	// Context, View
	private Context				m_Context;
	private View				m_View;

	// Listener
	private WaveformListener	m_Listener = null;


	public Waveform(Context context, View view) {
		super();

		m_Context = context;
		m_View = view;

		// init() must run before setGraphFactory() so the paint and colors exist before any
		// callback can trigger a redraw.
		init();
		setGraphFactory();
	}

	private void init() {
		m_ColorBg = 0xff80ffff;
		m_ColorPos = 0xffff00ff;
		m_ColorGraph = 0xff0000ff;

		m_PaintLine = new Paint();
		m_PaintLine.setStyle(Paint.Style.FILL_AND_STROKE);
		
		m_View.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}
	
	/**
	 * Stops the factory, then drops the work bitmap; a later draw would allocate a new one.
	 */
	public void close() {
		m_GraphFactory.stop();

		destroyWork();
	}

	public static interface WaveformListener {
		public void onPrepared(int duration);
	}
	public void setWaveformListener(WaveformListener listener) {
		m_Listener = listener;
	}

	//-----------------------------------------------------------------------
	public int getDuration() {
		return m_AudioDuration;
	}

	//-----------------------------------------------------------------------
	private void setGraphFactory() {
		m_GraphFactory = new AudioGraphFactory(m_Context);
		m_GraphFactory.setOnDoneListener(new AudioGraphFactory.OnDoneListener() {

			// This is for m_GraphFactory
			@Override
			public void OnDone(AudioGraph graph) {
				m_Graph = graph;

				// The same duration sets both ranges below, so the full audio maps across the view
				// width; for example, 60000 gives pos 30000 at mid-width.
				m_AudioDuration = (int) m_Graph.m_Duration;

				setRange(m_AudioDuration);
				setShuttleRange(m_AudioDuration);
				setOffset(0);
				setPosition(0);

				// force redraw
				m_View.invalidate();

				if (m_Listener != null) {
					m_Listener.onPrepared((int) graph.m_Duration);
				}
			}
		});
	}
	public void setAudioUri(Uri uri) {
		m_AudioUri = uri;
		m_GraphFactory.getAudioGraphAsync(m_AudioUri);
	}
	public void setAudioFilePath(String filePath) {
		setAudioUri(Uri.fromFile(new File(filePath)));
	}

	//-----------------------------------------------------------------------
	public void setPosition(int pos) {
		m_Position = pos;
	}

	//-----------------------------------------------------------------------
	public void setColors(int colorBg, int colorWave, int colorMark) {
		// The argument order differs from the fields: colorWave goes to the graph and colorMark
		// goes to the position line.
		m_ColorBg = colorBg;
		m_ColorPos = colorMark;
		m_ColorGraph = colorWave;
	}

	//-----------------------------------------------------------------------
	public void draw(Canvas canvas) {

		if (canvas != null) {
			float w = canvas.getWidth();
			float h = canvas.getHeight();

			// Worked example: with m_Position 150, offset 0, shuttle range 300 and a 600 px view,
			// x_posNow is 300.
			float x_posNow = posOffToX(m_Position);

			// Create working bitmap
			if (createWork(canvas)) {

				// Background
				m_CanvasWork.drawColor(m_ColorBg);

				// Graph
				if ((m_Graph != null) && (m_Graph.m_IsReady)) {
					// The graph draws only after the callback has stored it and it reports ready,
					// so before loading the view shows just the background and position line.
					drawGraph(0);
				}

				// Pos line
				m_PaintLine.setColor(m_ColorPos);
				m_CanvasWork.drawLine(x_posNow, 0, x_posNow, h, m_PaintLine);

				// Draw work bitmap
				canvas.drawBitmap(m_BmpWork, 0, 0, null);
			}
		}
	}

	//-----------------------------------------------------------------------
	private void drawGraph(int offset) {
		int w = m_CanvasWork.getWidth();
		int h = m_CanvasWork.getHeight();

		h -= offset;

		// Create line buffer
		int[] lineBuf = m_Graph.getPeaks(w / GRAPH_LINE_W, h * 130 / 100, m_ShuttleRange, m_Offset);

		// Set Paint
		m_PaintLine.setColor(m_ColorGraph);
		m_PaintLine.setStrokeWidth(GRAPH_LINE_W);

		// Draw center axis
		int posY = ((h) >> 1) + offset;
		m_CanvasWork.drawLine(0, posY, w, posY, m_PaintLine);

		// Draw graph
		for (int x = 0, lineBufPos = 0; x < w; x++, lineBufPos++) {
			int barH = lineBuf[lineBufPos];
			// Each bar is centred on the axis: with h = 200 and barH = 120, posY is 40 and the bar
			// runs from 40 to 160. A bar taller than h starts above 0 and is clipped.
			posY = ((h - barH) >> 1) + offset;
			m_CanvasWork.drawLine(x, posY, x, posY + barH, m_PaintLine);
		}
	}

	//-----------------------------------------------------------------------
	// Working bitmap
	protected boolean createWork(Canvas canvas) {
		boolean ret = false;

		int w, h;

		if (canvas != null) {
			w = canvas.getWidth();
			h = canvas.getHeight();

			// Reuses the bitmap while the size is unchanged, which avoids allocating a new one on
			// every frame.
			if ((m_BmpWork != null) && (m_BmpWork.getWidth() == w) && (m_BmpWork.getHeight() == h)) {
				ret = true;
			} else {
				// A zero-sized canvas gives false, so draw() skips all drawing until the view has
				// a size.
				if ((w > 0) && (h > 0)) {
					m_BmpWork = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					m_CanvasWork = new Canvas(m_BmpWork);

					ret = true;
				}
			}
		}
		
		return ret;
	}
	protected void destroyWork() {
		m_BmpWork = null;
		m_CanvasWork = null;
	}

	//-----------------------------------------------------------------------
	// Convert X position of waveview to position within the shuttle range
	protected int xToPos(final float x) {
		// Worked example: x = 300 in a 600 px view with shuttle range 300 gives 150.
		return (int) (m_ShuttleRange * x / m_View.getWidth());
	}
	protected float posToX(final int pos) {
		// The long cast keeps pos * width from overflowing int when positions are large, such as
		// millisecond durations.
		return (float) ((long)pos * m_View.getWidth()) / (long) m_ShuttleRange;
	}
	// Convert X position of waveview to position including the offset
	protected int xToPosOff(final float x) {
		return xToPos(x) + m_Offset;
	}
	protected float posOffToX(int offset) {
		return posToX(offset - m_Offset);
	}

	//-----------------------------------------------------------------------
	public void setOffset(int offset) {
		m_Offset = offset;
	}
	public void setRange(int range) {
		m_Range = range;
	}
	public void setShuttleRange(int range) {
		m_ShuttleRange = range;
	}
}
