package de.tordera.toolset.dataset.model;

import de.tordera.toolset.dataset.jdbc.DatasetColumnFilter;
import de.tordera.toolset.dataset.jdbc.event.DatasetColumnFilterEvent;
import de.tordera.toolset.dataset.jdbc.event.DatasetColumnFilterListener;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.JTableHeader;

/**
 * Header model handling column specific filter settings.
 * Each column can call a dialog in order to define additional
 * restrictions (filter) on the column.
 */
public class DatasetTableColumnFilter extends JPanel {
	/**
	 * The header the column specific filter data are shown in
	 */
	JTableHeader header = null;

	/**
	 * The actual filter state for this column
	 */
	JToggleButton enableButton = null;

	/**
	 * Definition button for this column
	 */
	JButton defButton = null;

	/**
	 * The column name this filter presentation is showing
	 */
	String colName = null;

	/**
	 * Potential key for column
	 */
	String key = null;

	/**
	 * The column this filter descripes
	 */
	int colIdx = 0;

	/**
	 * The filter state implementation used to separate toggle attribute from
	 * button
	 */
	DatasetColumnFilter filter = null;
	/**
	 * Listener set registered on this filter
	 */
	ArrayList listeners = new ArrayList();

	/**
	 * Creating a new initialized dataset table filter for the given
	 * filter implementation
	 * @param colName the name of the column this filter definition is shown in
	 * @param colIdx  the column this filter descriped
	 * @param filter the implementation for this filter and all dialog showed on definition button
	 */
	public DatasetTableColumnFilter( String colName, int colIdx, DatasetColumnFilter filter) {
		this.colName = colName;
		this.colIdx = colIdx;
		this.filter = filter;
		createLayout();
	}

	/**
	 * Creating the layout with the filter toggle button and the definition button
	 */
	private void createLayout() {
		setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0));
		setBorder( new EtchedBorder());

		// Icons are resolved relative to this class's package.
		enableButton = new JToggleButton( new ImageIcon( this.getClass().getResource( "images/filter.gif")));
		enableButton.setMargin( new Insets( 0, 0, 0, 0));
		enableButton.setMinimumSize( new Dimension( 0, 0));
		// The button starts in the filter's current enabled state.
		enableButton.setSelected( filter.isFilterEnabled());
		enableButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt) { 
				// The filter state is updated before listeners fire, so they read the new state.
				filter.setFilterEnabled( enableButton.isSelected());
				fireDatasetColumnFilterEvent( new DatasetColumnFilterEvent( filter));
				// The repaint makes the header redraw this panel through its renderer so the new
				// toggle state shows.
				header.repaint();
			} 
		});
		add( enableButton);

		defButton = new JButton( colName, new ImageIcon( this.getClass().getResource( "images/filterdef.gif")));
		defButton.setMargin( new Insets( 0, 0, 0, 0));
		defButton.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0)));
		defButton.setMinimumSize( new Dimension( 0, 0));
		defButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt) { 
				// Null is passed as the dialog parent.
				filter.invokeFilterDialog( null);
			} 
		}); 
		add( defButton);
	}

	/**
	 * Check the given Button if it needs to react on given click point, if so
	 * notify the button execution
	 */
	private void checkAndClick( AbstractButton button, Point point) {
		// The point must be in this panel's coordinates, because button bounds are relative to the
		// panel.
		if ( new Rectangle( button.getLocation(), button.getSize()).contains( point)) {
			// doClick(200) shows the pressed state for 200 ms and fires the action listeners.
			button.doClick( 200);
			button.requestFocus();
		}
	}

	/**
	 * notify click on one of the button elements
	 */
	final void doClicks( MouseEvent evt) {
		// Header clicks are shifted into panel coordinates by the cell's x origin, and y is taken
		// as is. For example, a click at x 130 in a column starting at 100 lands at x 30.
		Rectangle cellrect = header.getHeaderRect( colIdx);

		Point p = new Point( evt.getPoint().x - cellrect.x, evt.getPoint().y);

		checkAndClick( enableButton, p);
		checkAndClick( defButton, p);
	}

	/**
	 * Register a mouse listener on the header forwarding clicks on this column to the buttons
	 */
	private void registerEventForwarder() {
		header.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent event) {
			    // Every column filter adds its own listener to the shared header, and only the one
			    // for the clicked column acts.
			    if ( header.columnAtPoint( event.getPoint()) == colIdx) {
			    	doClicks( event);
			    }
			 }
		}); 
	}

	/**
	 * @return the filter implementation of this column
	 */
	public DatasetColumnFilter getDatasetColumnFilter() {
		return(filter);
	}

	/**
	 * register this elements listener on the header (MouseListener) in order to forward mouse
	 * activities on components to the header for locating the correct position within the
	 * header dimension returned by the table/header
	 * @param header the table header this filter is shown in
	 */
	public void setTableHeader( JTableHeader header) {
		// The header is kept from the first call. Later calls, made on every header paint, are
		// ignored, so exactly one forwarder is registered per filter.
		if ( this.header == null) {
			this.header = header;
			registerEventForwarder();
		} 
	}

	/**
	 * Add a <code>DatasetColumnFilterListener</code> to this filter.
	 */
	public synchronized void addDatasetColumnFilterListener( DatasetColumnFilterListener listener) {
	    // Duplicates are allowed, and a listener added twice is notified twice.
	    listeners.add( listener);
	}

	/**
	 * Remove a <code>DatasetColumnFilterListener</code> from this filter.
	 */
	public synchronized void removeDatasetColumnFilterListener( DatasetColumnFilterListener listener) {
	    listeners.remove( listener);
	}

	/**
	 * Fire a <code>DatasetColumnFilterEvent</code> to all added 
	 * <code>DatasetColumnFilterListener</code>.
	 */
	private synchronized void fireDatasetColumnFilterEvent( DatasetColumnFilterEvent evt) {
	    // Listeners run on the calling thread while this object's lock is held.
	    for ( int i = 0; i < listeners.size(); i++) {
	    	((DatasetColumnFilterListener)listeners.get( i)).performDatasetColumnFilterAction( evt);
	    }
	}
}
