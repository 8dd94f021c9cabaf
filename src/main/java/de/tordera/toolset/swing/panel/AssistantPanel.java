/*
 * Drives a multi-page, step-by-step dialog. A header strip shows an icon and a text, the current
 * page sits in the centre, and a bottom row holds previous, per-page action, cancel and next
 * buttons. Subclasses supply every page, label and icon through the abstract methods, keyed by
 * page index. setActPanel swaps pages, calling afterAction and close on the leaving page and
 * beforeAction on the arriving one. Pages flagged in disabledIndexes are skipped by both arrows,
 * whose enabled flags follow two ChangeableState objects. init must be called once after
 * construction to build the layout and show page 0.
 */
package de.tordera.toolset.swing.panel;

import de.tordera.toolset.swing.util.ToolTipper;
import de.tordera.toolset.util.ChangeableState;
import de.tordera.toolset.util.ChangeableStateEvent;
import de.tordera.toolset.util.ChangeableStateListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AssistantPanel extends CloseRequestPanel
{
    ////////
    // members
    ////////  
    
    int numberPanels = 0;
    
    JPanel textPanel = null;
    JLabel iconLabel = null;
    JLabel textLabel = null;
    
    JPanel cardPanel = null;

    JPanel buttonPanel = null;
    
    JButton prevButton = null;    
    JButton nextButton = null;
    JButton cancelButton = null;
    
    JPanel actionButtonPanel = null;
    JButton actionButton = null;
    
    /**
     * Index of the page on screen. It stays -1 until init shows page 0 and is set only at the end
     * of setActPanel, so the arrow handlers step from the page still shown.
     */
    int actPanelIndex = -1;
    
    CloseRequestPanel actPanel = null;
    
    /**
     * One flag per page, where true hides that page from prev/next navigation. After
     * setNumberPanels lowers the count, the array can be longer than numberPanels.
     */
    boolean disabledIndexes[] = null;
    
    /**
     * Handed to subclasses through getPrevState and getNextState, so pages can enable or disable
     * the arrows without reaching the buttons.
     */
    ChangeableState prevState = null;
    ChangeableState nextState = null;
    
    ////////
    // constructors
    ////////

    public AssistantPanel(int numberPanels)
    {
        this.numberPanels = numberPanels;
        
        // A negative page count makes this allocation throw NegativeArraySizeException.
        disabledIndexes = new boolean[numberPanels];
        for (int i = 0; i < numberPanels; i ++)
        {
            disabledIndexes[i] = false;
        }
        
        // Each listener copies the new state into the matching button's enabled flag. The null
        // check covers state changes made before createLayout has built the buttons.
        prevState = new ChangeableState();
        prevState.addChangeableStateListener(
            new ChangeableStateListener()
            {
                public void stateChanged(ChangeableStateEvent event)
                {
                    if (prevButton != null)
                    {
                        prevButton.setEnabled(event.getState());
                    }
                }
            }
        );

        nextState = new ChangeableState();
        nextState.addChangeableStateListener(
            new ChangeableStateListener()
            {
                public void stateChanged(ChangeableStateEvent event)
                {
                    if (nextButton != null)
                    {
                        nextButton.setEnabled(event.getState());
                    }
                }
            }
        );                
    }

    ////////
    // methods
    ////////
            
    public void init()
    {
        // The layout is built first so that the state changes below reach real buttons. The prev
        // arrow starts enabled, and the next arrow stays disabled until nextState is set to true.
        createLayout();
        
        prevState.setState(true);
        nextState.setState(false);
       
        // Page 0 is shown even if it is flagged disabled, since it does not go through
        // getNextEnabledIndex.
        setActPanel(0);
    }
    
    private void createLayout()
    {
        setLayout(new BorderLayout());

        textPanel = new JPanel();
        textPanel.setBorder(BorderFactory.createEtchedBorder());
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.X_AXIS));
        
        textPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        
        iconLabel = new JLabel();
        textPanel.add(iconLabel);
        
        textPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        
        textLabel = new JLabel();
        textPanel.add(textLabel);

        add(textPanel, BorderLayout.NORTH);
        
        cardPanel = new JPanel();
        cardPanel.setBorder(BorderFactory.createEtchedBorder());
        cardPanel.setLayout(new BorderLayout());
        
        add(cardPanel, BorderLayout.CENTER);

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        // With zero pages no arrows are created, leaving only cancel and the action area; every
        // later use of the arrows checks for null.
        if (numberPanels > 0)
        {
            prevButton = new JButton();
            prevButton.setIcon(
                new ImageIcon(
                    AssistantPanel.class.getResource("images/prev.gif")
                )
            );
            // Stays hidden until setActPanel finds an enabled page before the current one.
            prevButton.setVisible(false);
            prevButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        // Jumps to the nearest enabled page below the current one. The button is
                        // only visible when such a page exists, so -1 does not reach setActPanel
                        // from here.
                        setActPanel(getPrevEnabledIndex(actPanelIndex - 1));
                    }
                }
            );

            buttonPanel.add(prevButton);
        }
        
        // Glue on both sides of the action area and the cancel button centres them between the two
        // arrows.
        buttonPanel.add(Box.createHorizontalGlue());
        
        actionButtonPanel = new JPanel();
        actionButtonPanel.setLayout(new FlowLayout());
        buttonPanel.add(actionButtonPanel);
        
        cancelButton = new JButton();
        cancelButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    // the page may refuse to be cancelled
                    if (cancelAction())
                        fireCloseRequestEvent();
                }
            }
        );
        buttonPanel.add(cancelButton);
        
        buttonPanel.add(Box.createHorizontalGlue());
        
        if (numberPanels > 0)
        {
            nextButton = new JButton();
            nextButton.setIcon(
                new ImageIcon(
                    AssistantPanel.class.getResource("images/next.gif")
                )
            );
            // Puts the text left of the icon, so the arrow image sits at the outer right edge.
            nextButton.setHorizontalTextPosition(JButton.LEFT);
            nextButton.setEnabled(false);
            buttonPanel.add(nextButton);
            nextButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        setActPanel(getNextEnabledIndex(actPanelIndex + 1));
                    }
                }
            );
        }

        add(buttonPanel, BorderLayout.SOUTH);
    }

    private void setActPanel(int index)
    {
        // old actPanel
        if (actPanel != null)
        {
            // The leaving page gets afterAction and close before it is removed, and all of this
            // runs before beforeAction for the new page.
            afterAction(actPanelIndex);
            actPanel.close();
            cardPanel.remove(actPanel);
        }

        // next actPanel
        beforeAction(index);
        iconLabel.setIcon(getIcon(index));
        textLabel.setText(getText(index));
        
        // next panel
        actPanel = getPanel(index);
        // The old page was removed above, so the centre of cardPanel holds exactly one page at a
        // time.
        cardPanel.add(actPanel, BorderLayout.CENTER);
        
        // prev-button
        if (prevButton != null)
        {
            // Visibility depends only on whether an enabled page exists on that side; the enabled
            // flag is left to prevState.
            if (getPrevEnabledIndex(index - 1) == -1)
            {
                prevButton.setVisible(false);   
            }
            else
            {
                prevButton.setVisible(true);
                // The text index is one above the target page. From page 3 with page 2 disabled,
                // the target is 1 and getPrevButtonText receives 2; with no disabled page in
                // between, it receives the current index.
                prevButton.setText(
                    getPrevButtonText(getPrevEnabledIndex(index - 1) + 1)
                );
                
                prevButton.setToolTipText(
                    ToolTipper.formatCommandToolTip(prevButton.getText())
                );
            }
        }
        
        // next-button
        if (nextButton != null)
        {
            if (getNextEnabledIndex(index + 1) == -1)
            {
                nextButton.setVisible(false);
            }
            else
            {
                nextButton.setVisible(true);
                // This mirrors the prev case. From page 1 with page 2 disabled, the target is 3
                // and getNextButtonText receives 2; with no gap it receives the current index.
                nextButton.setText(
                    getNextButtonText(getNextEnabledIndex(index + 1) - 1)
                );
                
                nextButton.setToolTipText(
                    ToolTipper.formatCommandToolTip(nextButton.getText())
                );
            }
        }
        
        // action-button
        actionButtonPanel.removeAll();
        actionButton = getActionButton(index);
        if (actionButton != null)
        {
            actionButtonPanel.add(actionButton);
            actionButton.setToolTipText(
                ToolTipper.formatCommandToolTip(actionButton.getText())
            );
        }  
        
        // cancel-button
        cancelButton.setText(getCancelButtonText(index));
        cancelButton.setIcon(getCancelButtonIcon(index));
        cancelButton.setToolTipText(
            ToolTipper.formatCommandToolTip(cancelButton.getText())
        );
                
        actPanelIndex = index;
        // the new page is laid out and shown at once
        revalidate();
        repaint();
    }
    
    /**
     * Scans downward from from, inclusive, and returns the first page not flagged, or -1. An
     * argument of -1 returns -1 at once, and from must be below the array length.
     */
    private int getPrevEnabledIndex(int from)
    {
        for (int i = from; i >= 0; i --)
        {
            if (! disabledIndexes[i])
            {
                return i; 
            }
        }
        
        return -1;
    }
    
    /**
     * Scans upward from from, inclusive, to numberPanels - 1 and returns the first enabled page.
     * It returns -1 when from is already at or past the count.
     */
    private int getNextEnabledIndex(int from)
    {
        for (int i = from; i < numberPanels; i ++)
        {
            if (! disabledIndexes[i])
            {
               return i; 
            }
        }
            
        return -1;
    }
    
    /**
     * Only grows the flag array, copying the old flags and leaving new pages enabled; a smaller
     * count keeps the longer array. Buttons built by createLayout are neither added nor removed
     * here.
     */
    protected void setNumberPanels(int numberPanels)
    {
        this.numberPanels = numberPanels;
        
        if (numberPanels > disabledIndexes.length)
        {
            boolean newIndexes[] = new boolean[numberPanels];
            System.arraycopy(
                disabledIndexes, 
                0, 
                newIndexes, 
                0, 
                disabledIndexes.length
                );
            
            disabledIndexes = newIndexes;
        }
    }
    
    protected int getNumberPanels()
    {
        return numberPanels;
    }
    
    protected void setDisabledIndex(int index, boolean value)
    {
        // The index must lie within the flag array, or an ArrayIndexOutOfBoundsException is
        // thrown. Arrow visibility is only recalculated on the next page switch.
        disabledIndexes[index] = value;
    }
    
    protected ChangeableState getPrevState()
    {
        return prevState;
    }
    
    protected ChangeableState getNextState()
    {
        return nextState;
    }
    
    ////////
    // abstract methods
    ////////
    
    protected abstract void beforeAction(int actionIndex);

    /**
     * Called with the leaving page's index before that page is closed and removed; beforeAction
     * follows for the arriving page.
     */
    protected abstract void afterAction(int actionIndex);
    
    protected abstract ImageIcon getIcon(int index);
    
    protected abstract String getText(int index);
    
    /**
     * Asked on every visit to a page, including a return visit. The returned panel is closed when
     * the page is left.
     */
    protected abstract CloseRequestPanel getPanel(int index);
    
    protected abstract JButton getActionButton(int index);
    
    protected abstract String getPrevButtonText(int index);
    
    protected abstract String getNextButtonText(int index);
    
    protected abstract ImageIcon getCancelButtonIcon(int index);
    
    protected abstract String getCancelButtonText(int index);
    
    /**
     * With no page shown, cancelling is allowed; otherwise the current page decides.
     */
    public boolean cancelAction()
    {
        boolean result = true;
        if (actPanel != null)
        {
            result = actPanel.cancelAction();
        }

        return result;
    }
    
    /**
     * Closes only the current page, without calling afterAction.
     */
    public void close()
    {
        if (actPanel != null)
        {
            actPanel.close();
        }
    }
}
