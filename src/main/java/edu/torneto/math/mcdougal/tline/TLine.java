/*
 * Plots a parsed function of x in a Swing panel and draws the tangent line at the point the user
 * clicks or drags over. The calculate method samples the Function field at NUMPTS points across
 * [xmin, xmax] into xData and yData. The renderGraph method then draws labels, frame, axes, the
 * sampled curve and the red tangent through the inner SmartGraphics mapper from graph to pixel
 * coordinates. Menu actions change the function, window or axis flag and then call refresh, while
 * the shared flags hideTangent and clearBeforeGraph decide what a render clears and draws. The
 * makeWindow method must run before anything shows, since it samples the data and attaches the
 * mouse listeners.
 */
package edu.torneto.math.mcdougal.tline;

import edu.torneto.math.mcdougal.parsemath.Function;
import edu.torneto.math.mcdougal.parsemath.ParseException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class TLine extends JPanel implements MouseMotionListener,
		MouseListener {
	/**
	 * Used as a convenience method to use the correct coordinates when
	 * drawing inside the graph area.
	 * */
	private class SmartGraphics {
		/**
		 * Left edge of the graph area in pixels; the constructor takes the smaller x of any two
		 * opposite corners.
		 */
		private int x0;

		private int y0;

		private int width;

		private int height;

		private Graphics g;

		/**
		 * Corners may come in either order, because the minimum and absolute difference normalise
		 * them into a top-left origin plus size.
		 */
		public SmartGraphics(Graphics g, int x1, int y1, int x2, int y2) {
			this.g = g;
			x0 = Math.min(x1, x2);
			y0 = Math.min(y1, y2);
			width = Math.abs(x1 - x2);
			height = Math.abs(y1 - y2);
		}

		public void drawLine(double x1, double y1, double x2, double y2) {
			// A NaN end, where f is undefined, leaves a gap rather than a line to the top edge.
			if (Double.isNaN(y1) || Double.isNaN(y2))
				return;
			// The previous clip is saved and restored so that only this segment is cut at the
			// graph frame, while labels drawn later through the same Graphics stay unclipped.
			Shape clip = g.getClip();
			g.setClip(x0, y0, width, height);
			g.drawLine(realX(x1), realY(y1), realX(x2),
					realY(y2));
			g.setClip(clip);
		}

		/**
		 * Linear map from graph x to pixel x, for example xmin=-2, xmax=2, width=400, x0=50 sends
		 * x=0 to 0.5*400+50 = 250.
		 */
		public int realX(double x) {
			return (int) Math.round((x - xmin) / (xmax - xmin) * width) + x0;
		}

		private int realY(double y) {
			// Screen y grows downward, so the fraction is flipped. Example: with ymin=-2, ymax=2
			// and height=100, y=2 maps to y0, and y=-2 maps to y0+100. Values far outside the
			// window, infinities included, are held within 1e9 pixels so that the int cannot wrap.
			return (int) Math.round(Math.max(-1e9, Math.min(1e9,
					(1.0 - (y - ymin) / (ymax - ymin)) * height))) + y0;
		}

		public void setColor(Color c) {
			g.setColor(c);
		}
	}
	private static final long serialVersionUID = 2L;
	
	private static final String title = "TLine 2.0";
	
	/**
	 * Sample count for the curve, giving NUMPTS-1 = 999 joined segments.
	 */
	private static final int NUMPTS = 1000;

	private static final int SAVE_HEIGHT = 1024;

	/**
	 * Pixel size of the PNG written by Save, independent of the on-screen panel size.
	 */
	private static final int SAVE_WIDTH = 2048;

	/**
	 * Static, so one chooser serves every TLine window in the process.
	 */
	private static final JFileChooser fileChooser = new JFileChooser(); 

	public static void main(String[] args) {
		// A function that cannot be parsed ends the process with status -1 before t is used. The
		// setWindow call runs before the panel is displayable, so its refresh finds no Graphics
		// and only the bounds change.
		TLine t = null;
		try {
			/* Start up TLine graphing x*(x-1)*(x+1) */
			t = new TLine("x*(x-1)*(x+1)");
		} catch (ParseException ex) {
			System.exit(-1);
		}
		t.setWindow(-2, -2, 2, 2);
		t.makeWindow(640, 480);
	}

	private Function f = null;

	/* TLine's idea of xmin,xmax,ymin,ymax; NOT scaled labels' min,max */
	private double xmin = -2, xmax = 2, ymin = -2, ymax = 2;

	/* Pixel bounds of the graph area, used to convert mouse x into graph x */
	private double activeWindowLeft = 0, activeWindowRight = 1;

	/**
	 * The old pair is kept so the next render can paint the previous tangent over in white before
	 * drawing the new one.
	 */
	private double tangentYLeft = 0, tangentYRight = 0, oldTangentYLeft = 0,
			oldTangentYRight = 0; // y-values of the tangent line at xmin and xmax

	/* JFrame holding TLine; necessary for dialogs to be modal to TLine */
	private final JFrame window = new JFrame();

	/* Scaled labels for x-axis and y-axis */
	private double minXLabel = -2, minYLabel = -2, maxXLabel = 2,
			maxYLabel = 2;

	private double deltaXLabel = 1, deltaYLabel = 1;

	private boolean axes = true;

	/**
	 * Lets the anonymous New listener pass this panel to the copy constructor.
	 */
	private final TLine me = this;

	/**
	 * False when any sample fails to evaluate, and renderGraph then draws neither curve nor
	 * tangent.
	 */
	private boolean hasValidGraph = false;

	/**
	 * When true the next render fills the panel white first, and every render resets it to false,
	 * so mouse-driven refreshes draw over the existing frame.
	 */
	private boolean clearBeforeGraph = true;

	/**
	 * Set whenever the samples or y-range change, and cleared only by a mouse click.
	 */
	private boolean hideTangent = false;

	/* Sampled points of the function */
	private double xData[] = new double[NUMPTS];
	private double yData[] = new double[NUMPTS];

	/**
	 * Throws ParseException for an unparsable expression, and nothing is sampled until makeWindow.
	 */
	public TLine(String f) throws ParseException {
		this.f = new Function(f);
	}

	/**
	 * The Function object is shared with the old panel, while the window and axis flag are copied.
	 * The samples are filled later by makeWindow's calculate.
	 */
	public TLine(TLine old) {
		f = old.f;
		axes = old.axes;
		xmin = old.xmin;
		ymin = old.ymin;
		xmax = old.xmax;
		ymax = old.ymax;
		autoLabel();
	}

	/**
	 * Example: xmin=-2, xmax=2 gives range 4 and step 1, so labels run -2, -1, 0, 1, 2.
	 */
	public void autoLabel() {
		double xsize = (xmax - xmin), ysize = (ymax - ymin);
		double deltaX = calculateLabelDelta(xsize);
		double deltaY = calculateLabelDelta(ysize);
		// Rounds xmin up to a multiple of the step so the first label falls inside the window, for
		// example xmin=-2.3 with step 1 gives -2.
		double x0 = Math.ceil(xmin / deltaX) * deltaX;
		double y0 = Math.ceil(ymin / deltaY) * deltaY;
		setXAxis(x0, xmax, deltaX);
		setYAxis(y0, ymax, deltaY);
		clearBeforeGraph = true;
	}

	/**
	 * Keeps the x-range and fits ymin and ymax to the finite samples only, skipping NaN and
	 * infinities.
	 */
	public void autoWindow() {
		ymin = ymax = yData[0];
		for (int i = 0; i < NUMPTS; i++) {
			double y = yData[i];
			if (!Double.isInfinite(y) && !Double.isNaN(y)) {
				// The NaN and infinity tests on ymin replace a non-finite starting value from
				// yData[0] with the first finite sample.
				if (yData[i] < ymin || Double.isNaN(ymin)
						|| Double.isInfinite(ymin))
					ymin = y;
				if (yData[i] > ymax || Double.isNaN(ymax)
						|| Double.isInfinite(ymax))
					ymax = y;
			}
		}

		// A constant function gives equal bounds, so each is pushed out by 1, for example f=3
		// gives a window from 2 to 4 with nonzero height for realY.
		if (ymin == ymax) {
			ymin -= 1;
			ymax += 1;
		}

		hideTangent = true;
		autoLabel();
		clearBeforeGraph = true;
		refresh();
	}

	private void calculate() {
		// Samples NUMPTS points from xmin to xmax in steps of dx, both ends included.
		double dx = (xmax - xmin) / (NUMPTS - 1);
		// Assumed valid until an evaluation throws.
		hasValidGraph = true;
		for (int i = 0; i < NUMPTS; i++) {
			double x = xmin + dx * i;
			xData[i] = x;
			try {
				yData[i] = f.evalAt(x);
			} catch (ParseException e) {
				// The loop stops at the first failure, and the remaining array slots keep their
				// earlier values.
				hasValidGraph = false;
				System.err.println("Evaluation failure.");
				break;
			}
		}
		// Fresh samples invalidate any stored tangent and force a full clear on the next render.
		hideTangent = true;
		clearBeforeGraph = true;
	}

	/**
	 * Returns a label step of 1, 2 or 5 times a power of ten. The base delta is the power of ten
	 * just below the range, so range/delta lies in (1, 10]. For example, range 4 gives delta 1 and
	 * 4 steps, returning 1, while range 10 gives delta 1 and 10 steps, returning 2.
	 */
	private double calculateLabelDelta(double range) {
		double delta = Math.pow(10, Math.ceil(Math.log10(range)) - 1);
		double numSteps = (range / delta);
		if (numSteps < 2.0)
			return delta * 0.2;

		if (numSteps < 4.0)
			return delta * 0.5;

		if (numSteps < 9.0)
			return delta;

		if (numSteps < 16.0)
			return delta * 2;

		return delta * 5;
	}

	private void centerText(Graphics g, String s, int x, int y, Font font) {
		if (g == null)
			return;

		FontMetrics metrics = g.getFontMetrics(font);
		g.setFont(font);
		// The x argument is the centre of the text, so half the string width is subtracted.
		g.drawString(s, (int) (x - metrics.stringWidth(s) * 0.5), y);
	}

	private void changeFunction() {
		Object result = JOptionPane.showInputDialog(this,
				"Enter function to use:", "Change Function",
				JOptionPane.PLAIN_MESSAGE, null, null, "" + f.toString());

		// A cancelled dialog returns null and leaves everything as it was.
		if (result != null) {
			try {
				// The old function is replaced only after the new one parses, so a ParseException
				// keeps the previous one.
				f = new Function((String) result);
				calculate();
				refresh();
			} catch (ParseException err) {
				displayDialog(err.getMessage() + "\nYour previous function is unchanged.",
						"Parse Exception:  ", JOptionPane.ERROR_MESSAGE, 2);
			}
		}
	}

	private void changeView() {
		JPanel p = new JPanel(new GridLayout(0, 1));
		JPanel p1 = new JPanel();
		JPanel p2 = new JPanel();
		JPanel p3 = new JPanel();
		JPanel p4 = new JPanel();

		JTextField xminText = new JTextField(xmin + "", 13);
		JTextField xmaxText = new JTextField(xmax + "", 13);
		JTextField yminText = new JTextField(ymin + "", 13);
		JTextField ymaxText = new JTextField(ymax + "", 13);

		JLabel xminLabel = new JLabel("xmin:");
		JLabel xmaxLabel = new JLabel("xmax:");
		JLabel yminLabel = new JLabel("ymin:");
		JLabel ymaxLabel = new JLabel("ymax:");

		p1.add(xminLabel);
		p1.add(xminText);

		p2.add(xmaxLabel);
		p2.add(xmaxText);

		p3.add(yminLabel);
		p3.add(yminText);

		p4.add(ymaxLabel);
		p4.add(ymaxText);

		p.add(p1);
		p.add(p2);
		p.add(p3);
		p.add(p4);

		int choice = JOptionPane.showConfirmDialog(this, p, "Change View",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

		if (choice == JOptionPane.OK_OPTION) {
			try {
				// All four fields are evaluated as expressions before any field is assigned, so a
				// parse error in any of them leaves the whole window unchanged.
				double xminTemp = Function.eval(xminText.getText());
				double yminTemp = Function.eval(yminText.getText());
				double xmaxTemp = Function.eval(xmaxText.getText());
				double ymaxTemp = Function.eval(ymaxText.getText());

				// Strict inequalities reject zero-width or zero-height windows, which would divide
				// by zero in the coordinate maps.
				if (xminTemp < xmaxTemp && yminTemp < ymaxTemp) {
					xmin = xminTemp;
					ymin = yminTemp;
					xmax = xmaxTemp;
					ymax = ymaxTemp;
					// Samples are computed before autoLabel, because its setXAxis and setYAxis
					// calls each refresh and must draw the new data.
					calculate();
					autoLabel();
					refresh();
				} else {
					displayDialog("Ill-defined window values.\n"
							+ "Need xmin < xmax and ymin < ymax.\n"
							+ "Your previous window is unchanged.",
							"Window Error", JOptionPane.ERROR_MESSAGE, 3);
				}

			} catch (ParseException err) {
				displayDialog("Ill-defined window values.\n"
						+ err.getMessage() + "\n"
						+ "Your previous window is unchanged.",
						"Window Error", JOptionPane.ERROR_MESSAGE, 3);
			}

		}
	}

	// converts real-x into original x-coordinates
	private double convertX(double x) {
		// Inverse of realX using the pixel bounds recorded by the last render, for example bounds
		// 50 to 450 and window -2 to 2 map pixel 250 to 200/400*4-2 = 0.
		return (x - activeWindowLeft) / (activeWindowRight - activeWindowLeft)
				* (xmax - xmin) + xmin;
	}

	private void displayDialog(String message, String title, int icon,
			int numLines) {
		// The numLines argument sets the visible rows of the wrapping text area, 30 columns wide.
		JTextArea text = new JTextArea(message, numLines, 30);
		JPanel p = new JPanel();
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		p.add(text);
		JOptionPane.showMessageDialog(this, p, title, icon);
	}

	public double getXMax() {
		return xmax;
	}

	public double getXMin() {
		return xmin;
	}

	public double getYMax() {
		return ymax;
	}

	public double getYMin() {
		return ymin;
	}

	private JMenuBar makeMenuBar() {
		JMenuBar menus = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		JMenu editMenu = new JMenu("Edit");
		JMenu helpMenu = new JMenu("Help");
		boolean addExit = true;

		fileMenu.setMnemonic('F');
		editMenu.setMnemonic('E');
		helpMenu.setMnemonic('H');

		editMenu.add(newMenuItem("Change Function", null, 'F',
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						changeFunction();
					}
				}));

		editMenu.add(newMenuItem("Change View", null, 'V',
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						changeView();
					}
				}));

		editMenu.add(newMenuItem("Autoscale Y", null, 'A',
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						autoWindow();
					}
				}));

		JCheckBoxMenuItem showAxes = new JCheckBoxMenuItem("Show Axes");
		showAxes.setMnemonic('S');
		showAxes.setState(axes);
		// The listener flips axes on each state change rather than reading the item's state.
		showAxes.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				toggleShowAxes();
			}
		});
		editMenu.add(showAxes);

		helpMenu.add(newMenuItem("Supported Functions", null, 'S',
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showSupportedFunctions();
					}
				}));
		helpMenu.add(newMenuItem("Notes", null, 'N', new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showNotes();
			}
		}));
		helpMenu.addSeparator();
		helpMenu.add(newMenuItem("About", null, 'A', new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAbout();
			}
		}));

		fileMenu.add(newMenuItem("New", "control N", 'N',
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Opens an independent window with a copy of this panel's function and
						// view.
						TLine t = new TLine(me);
						t.makeWindow(640, 480);
					}
				}));

		fileMenu.add(newMenuItem("Save", "control S", 'S',
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveGraph();
					}
				}));

		fileMenu.add(newMenuItem("Close", "control W", 'C',
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Disposes only this frame, and other TLine windows stay open.
						if (window != null)
							window.dispose(); 
					}
				}));

		/*
		 * Check to make sure we aren't on a Mac, if so don't include an Exit
		 * option
		 */
		try {
			// A SecurityException or a missing property is caught and leaves addExit true.
			addExit = !System.getProperty("os.name").equals("Mac OS X");
		} catch (Exception e1) {
			// Handled by default == true
		}
		if (addExit) {
			fileMenu.addSeparator();
			fileMenu.add(newMenuItem("Exit", "control Q", 'x',
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							System.exit(0);
						}
					}));

		}
		menus.add(fileMenu);
		menus.add(editMenu);
		menus.add(helpMenu);

		return menus;
	}

	public JFrame makeWindow() {
		return makeWindow(640, 480);
	}

	public JFrame makeWindow(int width, int height) {		
		return makeWindow(width, height, title);  // title is for version number
	}

	public JFrame makeWindow(int width, int height, String title) {		
		JPanel content = new JPanel(new BorderLayout());

		window.setJMenuBar(makeMenuBar());
		// With DISPOSE_ON_CLOSE, closing one window does not end the process while others remain.
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		content.add(this, BorderLayout.CENTER);
		window.add(content);
		window.setTitle(title);
		window.setSize(width, height);
		// Sampling happens before setVisible so the first paint already has data.
		calculate();
		window.setVisible(true);

		// Listeners are attached only here, so a panel never shown ignores the mouse.
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		return window;
	}


	public void mouseClicked(MouseEvent e) {
		int x = e.getX();
		double x0 = convertX(x);
		try {
			// The derivative step is 1e-5 of the window width. The tangent y = y0 + m*(x - x0) is
			// evaluated at both window edges, for example x^3 - x at x0=0 gives y0=0 and m=-1, so
			// the ends are 2 at xmin=-2 and -2 at xmax=2.
			double y0 = f.evalAt(x0);
			double m = f.derivative(x0, (xmax - xmin) * 1e-5);
			// The current ends become the old ones so the next render erases that line.
			oldTangentYLeft = tangentYLeft;
			oldTangentYRight = tangentYRight;
			tangentYLeft = y0 + m * (xmin - x0);
			tangentYRight = y0 + m * (xmax - x0);
			hideTangent = false;
		} catch (ParseException e1) {
			// Depending on the sophistication of Function, must log or otherwise handle this change
		}
		refresh();
		e.consume();
	}

	public void mouseDragged(MouseEvent e) {
		// Dragging repeats the click logic, so the tangent follows the pointer.
		mouseClicked(e);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	private JMenuItem newMenuItem(String name, String shortcut, char mnemonic,
			ActionListener listener) {
		JMenuItem item = new JMenuItem(name);
		if (shortcut != null)
			item.setAccelerator(KeyStroke.getKeyStroke(shortcut));
		item.setMnemonic(mnemonic);
		item.addActionListener(listener);
		return item;
	}

	public void paint(Graphics g) {
		super.paint(g);
		// A system repaint always starts from a white background.
		clearBeforeGraph = true;
		renderGraph(g, getWidth(), getHeight());
	}

	public void refresh() {
		boolean useDoubleBuffering = false;

		Graphics g = this.getGraphics();
		if (g != null) {
			// When the previous tangent was steeper than 40 y-units per x-unit, or infinite, the
			// frame is drawn off-screen with a full clear and copied in one drawImage. Otherwise
			// it draws straight onto the panel. For example, old ends 100 and -100 over a window 4
			// wide give slope 50 and take the off-screen path.
			if (!hideTangent
					&& (Math.abs((oldTangentYRight - oldTangentYLeft)
							/ (xmax - xmin)) > 40
							|| Double.isInfinite(oldTangentYRight) || Double
							.isInfinite(oldTangentYLeft)))
				useDoubleBuffering = true;
			if (useDoubleBuffering) {
				clearBeforeGraph = true;
				Image temp = this.createImage(getWidth(), getHeight());
				Graphics h = temp.getGraphics();
				renderGraph(h, getWidth(), getHeight());
				g.drawImage(temp, 0, 0, null);
				h.dispose();
			} else
				renderGraph(g, getWidth(), getHeight());
			g.dispose();
		}
	}

	public void renderGraph(Graphics g, int width, int height) {
		// Font size is 2% of the width, limited to 10 through 48, for example 12 at width 640 and
		// 40 at the 2048-pixel save width.
		Font font = new Font("SansSerif", Font.PLAIN, (int) Math.min(48, Math
				.max(10, width * .02)));
		int spaceForLeftLabel = 0;
		int spaceForBottomLabel = 0;

		if (g == null)
			return;

		FontMetrics metrics = g.getFontMetrics(font);
		int textHeight = 2 + metrics.getHeight();

		if (clearBeforeGraph) {
			g.setColor(Color.white);
			g.fillRect(0, 0, width, height);
		}

		g.setColor(Color.BLACK);
		g.setFont(font);

		// Add in the label
		spaceForBottomLabel += 2 + textHeight;
		// The left margin is sized to the widest y label string.
		for (double y = minYLabel; y <= maxYLabel; y += deltaYLabel) {
			spaceForLeftLabel = Math.max(spaceForLeftLabel, 2 + metrics
					.stringWidth(Double.toString(y)));
		}

		// Corners of the graph frame, inset by the label margins on the left and bottom.
		int x1 = spaceForLeftLabel + 2;
		int y1 = 2;
		int x2 = width - 1;
		int y2 = height - spaceForBottomLabel - 2;
		SmartGraphics g2 = new SmartGraphics(g, x1, y1, x2, y2);

		for (double x = minXLabel; x <= maxXLabel; x += deltaXLabel) {
			centerText(g, Double.toString(x), g2.realX(x), height - 2, font);
		}

		for (double y = minYLabel; y <= maxYLabel; y += deltaYLabel) {
			rightText(g, Double.toString(y), spaceForLeftLabel,
					(int) (g2.realY(y) + .5 * textHeight), font);
		}
		g.drawRect(x1, y1, x2 - x1, y2 - y1); // draws a rectangle surrounding
		// the graph area

		activeWindowLeft = x1;
		activeWindowRight = x2;

		// draws a WHITE tangent line (i.e. erasing it, or the old one)
		g2.setColor(Color.WHITE);
		// The old tangent is erased in white before the axes and curve, so those redraw over any
		// pixels it shared with them.
		g2.drawLine(xmin, oldTangentYLeft, xmax, oldTangentYRight);

		// The axes lie at y=0 and x=0, and when zero is outside the window the clip hides them.
		if (axes) {
			g2.setColor(Color.BLUE);
			g2.drawLine(xmin, 0, xmax, 0);
			g2.drawLine(0, ymin, 0, ymax);
		}

		g2.setColor(Color.BLACK);

		if (hasValidGraph) {
			for (int i = 1; i < NUMPTS; i++) {
				// Consecutive samples are joined, and a NaN at either end leaves a gap.
				g2.drawLine(xData[i - 1], yData[i - 1], xData[i], yData[i]);
			}
			if (!hideTangent) {
				g2.setColor(Color.RED);
				g2.drawLine(xmin, tangentYLeft, xmax, tangentYRight);
			}
		}

		clearBeforeGraph = false;
	}

	private void rightText(Graphics g, String s, int x, int y, Font font) {
		if (g == null)
			return;

		FontMetrics metrics = g.getFontMetrics(font);
		g.setFont(font);
		// The x argument is the right edge of the text.
		g.drawString(s, x - metrics.stringWidth(s), y);
	}

	public void save(File file, int width, int height) throws IOException {
		// Renders at the requested size into an RGB image after a forced clear, then writes it as
		// PNG, and failures surface as IOException.
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		clearBeforeGraph = true;
		renderGraph(g, width, height);
		g.dispose();
		ImageIO.write(image, "png", file);
	}

	public void saveGraph() {
		fileChooser.setDialogTitle("Save As...");
		if (fileChooser.showSaveDialog(window) == JFileChooser.APPROVE_OPTION) {
			try {
				save(fileChooser.getSelectedFile(), SAVE_WIDTH, SAVE_HEIGHT);
			} catch (IOException e) {
				// Any IOException from save produces this dialog and nothing else.
				JOptionPane.showMessageDialog(window, "Save failed.", "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public void setWindow(double x1, double y1, double x2, double y2) {
		// Corners may be given in either order.
		xmin = Math.min(x1, x2);
		xmax = Math.max(x1, x2);
		ymin = Math.min(y1, y2);
		ymax = Math.max(y1, y2);
		refresh();
	}

	/* Allows changing the axes */
	public void setXAxis(double x1, double x2, double deltax) {
		// Each axis setter refreshes, so autoLabel redraws twice.
		minXLabel = Math.min(x1, x2);
		maxXLabel = Math.max(x1, x2);
		deltaXLabel = deltax;
		refresh();
	}

	public void setYAxis(double y1, double y2, double deltay) {
		minYLabel = Math.min(y1, y2);
		maxYLabel = Math.max(y1, y2);
		deltaYLabel = deltay;
		refresh();
	}

	private void showAbout() {
		displayDialog("TLine 2.0\n\n"
				+ "Jordan Smith\n2000, 2006, 2007\n\n"
				+ "This program is provided AS IS, "
				+ "with NO warranties expressed or implied.",
				"About", JOptionPane.PLAIN_MESSAGE, 7);
	}

	private void showNotes() {
		displayDialog("Expressions are valid in text fields; i.e. "
				+ "1+sin(3) is a perfectly valid value for ymax.\n\n"
				+ "Use logical statements (these evaluate to 1 or 0 if true or false"
				+ ", respectively) to enter split functions.  "
				+ "Consider, for example, the function "
				+ "sin(pi/2*x)*(x<1)+1*(x>=1)\n\n"
				+ "Images are saved as .png files.", "Notes",
				JOptionPane.PLAIN_MESSAGE, 8);
	}

	private void showSupportedFunctions() {
		displayDialog(
				"The six basic arithmetic operations are supported:  +, -, *, /, %, ^\n\n"
						+ "The constants e and pi are recognized as are "
						+ "the logical expressions (<, <=, =, !=, >=, >).\n\n"
						+ "The following functions are also supported:  "
						+ "abs, acos, asin, atan, cos, cosh, exp, ln, log, sgn, sin, sinh, sqrt, tan, tanh.",
				"Supported Functions", JOptionPane.PLAIN_MESSAGE, 9);
	}

	private void toggleShowAxes() {
		axes = !axes;
		// A full clear is needed so that blue axes already drawn disappear when axes are switched
		// off.
		clearBeforeGraph = true;
		refresh();
	}
}
