/*
 * Draws a scrolling time chart in which each named series holds time-stamped integer values. The
 * plot covers the last xWidth milliseconds up to the current clock time, with a grid, HH:mm labels
 * and each series drawn as step lines. A legend strip above the plot shows each series' latest
 * value. Both strips are drawn into cached images: the legend is rebuilt only after a series or
 * value change or a resize, while the plot is cleared and redrawn on every paint. start registers
 * the panel with TimerRegistry so each tick repaints it, and stop removes it again.
 */
package de.tordera.toolset.swing.panel;

import de.tordera.toolset.timer.TimerEvent;
import de.tordera.toolset.timer.TimerListener;
import de.tordera.toolset.timer.TimerRegistry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.font.TextLayout;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;

public class DynamicChartPanel extends JPanel implements TimerListener
{
    ////////
    // static members
    ////////

    final static BasicStroke thinLine = new BasicStroke(1);
    final static Font font = new Font("Arial", Font.PLAIN, 10);    
    /**
     * One formatter, shared by all instances, writes the hours and minutes on the time grid.
     */
    final static SimpleDateFormat fmt = new SimpleDateFormat("HH':'mm");
    
    /**
     * Height in pixels of the legend strip. The plot starts this far down and is this much shorter
     * than the panel.
     */
    final static int HEADER_SIZE = 20;

    ////////
    // members
    ////////    
    
    BufferedImage headerImage = null;
    /**
     * Cached drawing surfaces. Null means the image is rebuilt on the next paint; the resize
     * listener and the series methods set it to null to force this.
     */
    BufferedImage plotImage = null;
    
    long xMin = 0;
    /**
     * It is subtracted from System.currentTimeMillis, so the window and all point x values are
     * read as milliseconds.
     */
    long xWidth = 0;
    /**
     * Time grid spacing as a percentage of xWidth: xWidth 600000 with xScale 10 puts a line every
     * 60000 ms.
     */
    long xScale = 0;
    
    int yMin = 0;
    /**
     * Value drawn at the top edge; larger values are clamped there.
     */
    int yMax = 0;
    /**
     * Spacing of the horizontal grid as a percentage of the plot height.
     */
    int yScale = 0;
    
    /**
     * Timer slot passed to TimerRegistry, kept so stop unregisters from the same slot.
     */
    byte timePoint = 0;
    
    Color bgColor = Color.BLACK;
    Color scaleXColor = Color.GREEN;
    Color scaleYColor = Color.GREEN;
    
    /**
     * Series by label; the TreeMap keeps the legend in label order.
     */
    Map polygones = new TreeMap();
    
    ////////
    // constructors
    ////////

    public DynamicChartPanel(Color bgColor,
                             Color scaleXColor,
                             Color scaleYColor,
                             long xWidth,
                             long xScale,
                             int yMax,
                             int yScale)
    {
        this.bgColor = bgColor;
        this.scaleXColor = scaleXColor;
        this.scaleYColor = scaleYColor;
        
        this.xWidth = xWidth;
        this.xScale = xScale;
        
        this.yMax = yMax;
        this.yScale = yScale;
        
        addComponentListener(
            new ComponentAdapter()
            {
                public void componentResized(ComponentEvent event)
                {
                    // Dropping both images makes the next paint rebuild them at the new size.
                    headerImage = null;
                    plotImage = null;
                }
            }
        );
    }
    
    ////////
    // methods
    ////////

    public void addPolygone(String label, Color color)
    {
        polygones.put(label, new ChartPolygone(label, color));
        // the legend is drawn anew with the series
        headerImage = null;
    }
      
    public void removePolygone(String label)
    {
        polygones.remove(label);
        headerImage = null;
    }
      
    /**
     * The label must already be registered through addPolygone, or get returns null and the call
     * throws NullPointerException. No repaint is requested here, so the value appears on the next
     * tick.
     */
    public void addPolygoneValue(String label, long x, int y)
    {    
        ((ChartPolygone)polygones.get(label)).addPoint(new TimePoint(x, y));

        // force redraw of header image                
        headerImage = null;
    }
    
    public void start(byte timePoint)
    {
        this.timePoint = timePoint;

        // Each tick on this slot calls performTimeAction, which only repaints.
        TimerRegistry.Singleton().addTimerListener(timePoint, this);
    }
    
    public void stop()
    {
        TimerRegistry.Singleton().removeTimerListener(this.timePoint, this);
    }

    public void performTimeAction(TimerEvent event)
    {
        repaint();
    }
    
    public Dimension getPreferredSize()
    {
        // At preferred size the plot is yMax pixels high, which is one pixel per value unit.
        return new Dimension(100, yMax + HEADER_SIZE);
    }
    
    /**
     * Maps the time offset x within the range xFirst..xLast to a pixel
     * position within the given width.
     */
    private int timeToX(long xFirst, long xLast, long x, int width)
    {        
        // Uses integer division: 60000 ms over 600 pixels gives 100 ms per pixel, so an offset of
        // 30000 maps to 300. The span must be at least width, or the divisor becomes zero and the
        // division throws ArithmeticException.
        return (int)(x / ((xLast - xFirst) / width));
    }
        
    private BufferedImage createHeaderImage(Dimension size)
    {
        BufferedImage image = 
			new BufferedImage(
				size.width,  
				HEADER_SIZE, 
				BufferedImage.TYPE_INT_ARGB
			);
        
        Graphics2D g = (Graphics2D)image.getGraphics();

        g.setColor(bgColor);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
       
        g.setColor(scaleXColor);
        g.setStroke(thinLine);
        g.drawLine(0, 0, image.getWidth(), 0);
        g.drawLine(0, image.getHeight(), image.getWidth(), image.getHeight());
        g.drawLine(0, 0, 0, image.getHeight());
        g.drawLine(image.getWidth(), 0, image.getWidth(), image.getHeight());

        if (polygones.size() > 0)
        {
            // The width is split evenly, so 3 series on 300 pixels give each label a 100 pixel
            // section.
            int section = image.getWidth() / polygones.size();
            int from = 0;
            for (Iterator i = polygones.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry entry = (Map.Entry)i.next();
                ChartPolygone polygone = (ChartPolygone)entry.getValue();
                
                // Label plus latest value; a series without values shows -1.
                String text = 
                    new StringBuffer().
                        append(polygone.getLabel()).
                        append(" (").
                        append(polygone.getLastY()).
                        append(")").
                        toString();
                
                Color color = polygone.getColor();
                
                g.setColor(scaleXColor);
                TextLayout textLayout = 
                    new TextLayout(text, font, g.getFontRenderContext());
                
                RectangularShape bound = textLayout.getBounds();                
                // Centres the text in its section, then shifts it 12 pixels left so the text and
                // the 20 pixel colour line after it sit roughly centred together.
                int x = 
                    from + 
                    (section / 2) -
                    ((int)bound.getWidth() / 2) -
                    12;
                    
                // A baseline of 10 plus half the text height centres the text vertically, level
                // with the colour line at y 11.
                textLayout.draw(g, x, 10 + ((int)bound.getHeight() / 2));
                g.setColor(color);
                g.drawLine(
                    x + (int)bound.getWidth() + 2, 
                    11, 
                    x + (int)bound.getWidth() + 22, 
                    11);
                
                from += section;
            }
        }
        
        return image;
    }
    
    public void paint(Graphics screenGraphics)
    {
        Graphics2D g = (Graphics2D)screenGraphics;
        
        Dimension size = getSize();
        Dimension chartSize = size;
        // chartSize is the same Dimension object as size, so both now hold the height minus the
        // header; createHeaderImage reads only the width.
        chartSize.height -= HEADER_SIZE;
      
        if (headerImage == null)
        {
            headerImage = createHeaderImage(size);
        }
        
        if (plotImage == null)
        {
            // Created once at the plot size and then reused, which is why each paint clears it
            // first.
            plotImage = 
                new BufferedImage(
                    chartSize.width,
                    chartSize.height,
                    BufferedImage.TYPE_INT_ARGB
                );
        }
 
        Graphics2D iG = (Graphics2D)plotImage.getGraphics();
        iG.setColor(bgColor);
        iG.fillRect(0, 0, plotImage.getWidth(), plotImage.getHeight());
       
        iG.setColor(scaleXColor);
        iG.setStroke(thinLine);
        
        long now = System.currentTimeMillis();
        long first = now - xWidth;
        
        // One grid step is xScale percent of the window, with xWidth / 100 truncated to whole
        // milliseconds before multiplying.
        long scale = (long)(xWidth / 100.0) * xScale;
        // Offset from the window start to the latest whole multiple of scale at or before now.
        // Example: xWidth 600000 on 600 pixels, xScale 10 and now 1000030000 give first 999430000,
        // scale 60000, multiple 1000020000, next 590000, px 590 and xd 60.
        long next = (now / scale) * scale - first;
        
        int px = timeToX(first, now, next, chartSize.width);
        int xd = timeToX(first, now, scale, chartSize.width);
                
        long date = next + first;
        // Lines run from the newest step leftward, one step past the left edge; each is labelled
        // with its clock time as date steps back by scale.
        for (int x = px; x >= -xd; x -= xd)
        {
            iG.drawLine(x, 0, x, plotImage.getHeight());
            
            TextLayout textLayout = 
                new TextLayout(
                    fmt.format(new Date(date)), 
                    font, 
                    iG.getFontRenderContext());
                
            RectangularShape bound = textLayout.getBounds();                
            textLayout.draw(
                iG, 
                x + 2, 
                (plotImage.getHeight() / 2 + (int)bound.getHeight() + 2));
            
            date -= scale;
        }
        
        // Horizontal lines every yScale percent of the plot height, at least one pixel apart.
        int py = Math.max(1, (int)((chartSize.height / 100.0) * yScale));
        for (int y = 0; y < chartSize.height; y += py)
        {
            // scale
            iG.drawLine(0, y, plotImage.getWidth(), y);
        }
        
        TextLayout yMaxText = 
            new TextLayout(String.valueOf(yMax), font, iG.getFontRenderContext());
        RectangularShape yBoundMaxLeft = yMaxText.getBounds();
        RectangularShape yBoundMaxRight = yMaxText.getBounds();
        iG.setColor(Color.RED);
                                   
        // left
        yMaxText.draw(iG, 2, (int)yBoundMaxLeft.getHeight() + 2);
                                
        // right
        yMaxText.draw(iG, 
            plotImage.getWidth() - 
            (int)yBoundMaxRight.getWidth() - 2,
            (int)yBoundMaxRight.getHeight() + 2);
        
        // now - first equals xWidth, so this lands on the right edge of the plot when the division
        // is exact.
        int actPosition = timeToX(first, now, (now - first), chartSize.width);
        // Pixels per value unit: a 100 pixel plot with yMax 200 gives 0.5, so a value of 50 sits
        // at y 75.
        double ySection = (double)chartSize.height / (double)yMax;

        // points
        for (Iterator i = polygones.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)i.next();
            ChartPolygone polygone = (ChartPolygone)entry.getValue();
            
            // Trims the series' own list before drawing, not just the copy returned below.
            polygone.clearPointsBefore(first);
            
            iG.setColor(polygone.getColor());
            int lastX = 0;
            int lastY = 0;
            // Points are stored newest first, so walking j down from the last index draws from the
            // oldest point toward the newest.
            ArrayList points = polygone.getPoints();
            int lastIndex = points.size() - 1;
            for (int j = lastIndex; j >= 0; j --)
            {
                TimePoint point = (TimePoint)points.get(j);
                
                // On the first pass the line starts at the oldest point itself, so that segment
                // has zero length.
                if (j == lastIndex)
                {
                    lastX = timeToX(first, now, (point.x - first), chartSize.width);
                    lastY = chartSize.height - (int)(point.y * ySection);
                }

                int x = timeToX(first, now, (point.x - first), chartSize.width);
                // Clamped at 0 so values above yMax stay on the top edge.
                int y = 
                    Math.max(
                        0, 
                        chartSize.height - (int)(point.y * ySection));
                
                iG.drawLine(lastX, lastY, x, y);
                
                lastX = x;
                lastY = y;
            }

            // last value continues to the present
            iG.drawLine(lastX, lastY, actPosition, lastY);
        }
        iG.dispose();
        
        // Legend strip at the top, with the plot directly below it.
        g.drawImage(headerImage, 0, 0, null);
        g.drawImage(plotImage,   0, HEADER_SIZE, null);
    }
    
    ////////
    // ChartPolygone
    ////////
    
    private class ChartPolygone
    {
        /**
         * Newest point first. Every value after the first adds two points, so the line is drawn as
         * steps.
         */
        ArrayList points = new ArrayList();
        String label = null;
        Color color = null;
        /**
         * -1 means no value yet, so the first addPoint inserts no step point.
         */
        int lastY = -1;
       
        ChartPolygone(String label, Color color)
        {
            this.label = label;
            this.color = color;
        }
        
        String getLabel()
        {
            return label;
        }
        
        Color getColor()
        {
            return color;
        }
        
        int getLastY()
        {
            return lastY;
        }
        
        /**
         * Before the new point, a point at the new time with the previous value is inserted,
         * giving a horizontal then a vertical segment. Example: (100,5) followed by (200,8) leaves
         * (200,8), (200,5), (100,5).
         */
        void addPoint(TimePoint point)
        {
            if (lastY != -1)
            {
                points.add(0, new TimePoint(point.x, lastY));
            }

            lastY = point.y;
            points.add(0, point);
        }     
        
        /**
         * Walks from the oldest point while points are older than x, removing one only if its
         * newer neighbour is also older. One point before x therefore survives to carry the line
         * in from the left edge, and index 0, the newest, is never removed.
         */
        void clearPointsBefore(long x)
        {
            // keep at least the prev entry for the curve during the period 
            // chart show
            for (int i = points.size() - 1; i >= 0 && ((TimePoint)points.get(i)).x < x; i --)
            {
                if (i > 0)
                {
                    if (((TimePoint)points.get(i - 1)).x >= x)
                    {
                        break;
                    }
                    else
                    {
                        points.remove(i);
                    }
                }
            }
        }
        
        ArrayList getPoints()
        {
            // Returns a shallow copy of the list, so the TimePoint objects themselves are shared.
            return (ArrayList)points.clone();
        }
    }
    
    ////////
    // TimePoint
    ////////
    
    private class TimePoint
    {
        /**
         * x is a time in milliseconds and y the plotted value.
         */
        public long x = 0;
        public int y = 0;
        
        TimePoint(long x, int y)
        {
            this.x = x;
            this.y = y;
        }    
    }    
}
