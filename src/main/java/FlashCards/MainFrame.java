/*
 * A Swing flash-card editor and quiz runner built around one frame that holds the deck, the card
 * on screen and every control. In design mode the text areas and path fields edit currentCard,
 * saveCurrentCard copies them back into it, and the navigation buttons move currentCard through
 * mainFlashCardsSet. A test builds a shuffled queue from the status bits of the cards and shows
 * each question with its answer hidden. registerQuestion records the verdict and polls the next
 * card until the queue is empty. Decks and notes are read and written with Java serialization,
 * while a recent-files list and display preferences are kept between runs.
 */
package FlashCards;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

import allarel.sd_timer.c_sd_timer;
import allarel.sd_timer.c_sd_timer_time_elapsed;

/**
 * The frame is its own listener for buttons, menu items, the window, the wheel and focus, so
 * actionPerformed and focusLost dispatch on the event source. Nearly every method reads or writes
 * the shared currentCard and mainFlashCardsSet. Navigation starts from indexOf(currentCard), so
 * currentCard has to be an element of the deck whenever those branches run.
 */
class MainFrame
    extends JFrame
    implements
    	ActionListener,
    	WindowListener,
    	MouseWheelListener,
    	FocusListener,
    	KeyListener
{
    //ok, lets decide on borders first
    Border raisedLevel = BorderFactory.createRaisedBevelBorder();
    Border loweredLevel = BorderFactory.createLoweredBevelBorder();
    /**
     * Raised bevel outside and lowered bevel inside. This is the default frame for the panes and
     * text areas, and it is restored on focus loss and for unmarked cards.
     */
    Border compound = BorderFactory.createCompoundBorder(
    		raisedLevel, loweredLevel);
    /**
     * These are only the starting marked and focus borders. getPreferences and the Color menu
     * replace both with new border objects, so code reads the fields each time it needs them.
     */
    Border markBorder = BorderFactory.createMatteBorder(5, 5, 5, 5, Color.red);
    Border focusBorder = 
    	BorderFactory.createMatteBorder(5, 5, 5, 5, Color.yellow);

    	
    JPanel imagePanel = new JPanel();
    JPanel imagePathPanel = new JPanel();
    JPanel questionPanel = new JPanel();
    JPanel designPanel = new JPanel();
    JPanel runPanel = new JPanel();
    JPanel statusPanel = new JPanel();
    JPanel progressBarPanel = new JPanel();

    Container contentPane;
    JMenuBar mainMenu = new JMenuBar();
    JMenu menuFile = new JMenu("File");
    JMenu menuAbout = new JMenu("About");
    JMenu menuEdit = new JMenu("Edit");
    JMenu menuColor = new JMenu("Color");

    JMenuItem itemFavoriteList = new JMenuItem("Recent");
    JMenuItem itemLoadBinary= new JMenuItem("Load");
    JMenuItem itemSaveBinary = new JMenuItem("Save");
    JMenuItem itemSaveBinaryAs = new JMenuItem("Save As");
    JMenuItem itemAbout = new JMenuItem("About");
    JMenuItem itemListCards = new JMenuItem("List cards");
    JMenuItem itemTestMarked = new JMenuItem("Test marked cards");
    JMenuItem itemNextMarked = new JMenuItem("Goto next marked");
    JMenuItem itemPrevMarked = new JMenuItem("Goto previous marked");
    JMenuItem itemExport = new JMenuItem("Export all cards");
    JMenuItem itemExportMarked = new JMenuItem("Export marked cards");
    JMenuItem itemNew = new JMenuItem("New");
    JMenuItem itemSortByQuestion = new JMenuItem("Sort cards by question");
    JMenuItem itemSortByAnswer = new JMenuItem("Sort cards by answer");
    JMenuItem itemDebug = new JMenuItem("Debug");
	JMenuItem itemLeftSideBkgColor = 
		new JMenuItem("Left side background color");
    JMenuItem itemRightSideBkgColor =
		new JMenuItem("Right side background color");
    JMenuItem itemMarkColor = new JMenuItem("Marked card border color");
    JMenuItem itemFocusColor = new JMenuItem("Focused side border color");
	JMenuItem itemLeftSideFontColor = new JMenuItem("Left side font color");
    JMenuItem itemRightSideFontColor = new JMenuItem("Right side font color");
    
    /**
     * Current display colours, filled by getPreferences at the end of the constructor and by the
     * Color menu, and written back by putPreferences when the window closes. They stay null until
     * getPreferences runs.
     */
    Color leftSideBkgColor;
    Color rightSideBkgColor;
    Color markColor;
    Color focusColor;
    Color leftSideFontColor;
    Color rightSideFontColor;
    Color leftSideCaretColor;
    Color rightSideCaretColor;
    /**
     * Font sizes read from preferences. putPreferences stores the live text-area sizes instead, so
     * size changes made with Ctrl+wheel are the ones kept.
     */
    int leftSideFontSize;
    int rightSideFontSize;
    
    /**
     * Image panels above the text. showCard sets their img field from the image names of the card
     * being shown.
     */
    PersistentPanel imageQuestion = new PersistentPanel();
    PersistentPanel imageAnswer = new PersistentPanel();
    JLabel statusLabel = new JLabel();
    
    Image imgQ = null;
    Image imgA = null;

    //path setters
    JButton btnQuestionImagePath = new JButton("Path");
    JButton btnAnswerImagePath = new JButton("Path");

    //card navigation and operations
    JButton btnPrevCard = new JButton("<");
    JButton btnZeroCard = new JButton("0");
    JButton btnNextCard = new JButton(">");
    JButton btnAddCard = new JButton("Add card");
    JButton btnRemoveCard = new JButton("Remove card");
    JButton btnSaveCard = new JButton("Save card");

    //quiz operations
    JButton btnCheck = new JButton("Check");
    JButton btnCorrect = new JButton("Correct"); 
    JButton btnIncorrect = new JButton("Incorrect"); 
    JButton btnStart = new JButton("Start");
    JButton btnContinue = new JButton("Continue"); 
    JButton btnStop = new JButton("Stop"); 
    JButton btnPostStart = new JButton("Post test"); 
    JButton btnNotes = new JButton("Notes");

    //service operations
    JButton btnGoto = new JButton("Goto card ID");
    JButton btnSearch = new JButton("Search");
    JButton btnMark = new JButton("Mark");
    JButton btnScrap = new JButton("Scrap");

    JProgressBar progressBar = new JProgressBar(); 
    JProgressBar progressBarCorrect = new JProgressBar(); 

    /**
     * Show and edit the image file names of the current card. saveCurrentCard copies them back, so
     * clearing a field removes that image from the card.
     */
    JTextField fieldQuestionPath = new JTextField(10);
    JTextField fieldAnswerPath = new JTextField(10);
    /**
     * Serves both Goto, which needs a numeric card ID, and Search, which takes any text. Pressing
     * Enter in it runs a search.
     */
    JTextField fieldGoto = new JTextField(10);
   
	JTextArea jtextAreaQuestion = new JTextArea(20,60);
	JTextArea jtextAreaAnswer = new JTextArea(20,60);
	JScrollPane jscrollPaneQuestion;
	JScrollPane jscrollPaneAnswer;
	
	
    /**
     * The question and answer areas shown in the lower split pane. Their text becomes the card's
     * text in saveCurrentCard.
     */
    JTextArea questionTextArea = new JTextArea();
    JTextArea answerTextArea = new JTextArea();
    
    Graphics g1;
    Graphics g2;
    JSplitPane mainSplitPane;
    JSplitPane imageSplitPane;
    JSplitPane textSplitPane;
    
    /**
     * The deck in display order. Navigation, export, sorting and search all walk it, and it is the
     * object saveBinary serializes.
     */
    Vector<FlashCard> mainFlashCardsSet = new Vector<FlashCard>();
    /**
     * Cards still to ask in the running test. constructQuestionQueue rebuilds it shuffled, and
     * each question consumes one poll. newFlashCardsSet sets it to null.
     */
    LinkedBlockingQueue<FlashCard> flashCardsToQuiz= 
    	new LinkedBlockingQueue<FlashCard>();
    /**
     * One entry per answered card in the current test. startUniversalTest clears it, and the
     * results window lists it once the queue has emptied.
     */
    Vector<Question> questionsAsked = new Vector<Question>();
    Question currentQuestion = new Question();
    
    /**
     * The card on screen. In design mode edits go into it; during a test it is the question being
     * asked.
     */
    FlashCard currentCard; 

    boolean isSaved; //was the file saved since last change
	
    boolean isRunning; // whether test is in progress
	boolean isChanged; // a hint whether the digest matches
    
    /**
     * Set to TESTING by startUniversalTest. The handlers here branch on isRunning instead.
     */
    ModeEnum currentMode = ModeEnum.DESIGNING;

    SearchFactory searchFactory = new SearchFactory();
    
    /**
     * Recently used deck paths, oldest at the head, capacity ten. addFavoritePath maintains it,
     * and it is loaded from and saved to favoriteListPath.
     */
    ArrayBlockingQueue<String> listFavoriteFiles =
		new ArrayBlockingQueue<String>(10);

    /**
     * Path of the last deck loaded or saved, or the last line of the recent list. Images are
     * looked up under this value plus _pics, and the file chooser starts from it.
     */
    String defaultPath = ".";
    String notes = ""; 


    
    /**
     * Full path of the open deck, or Untitled before the first save. Save, New, Load and exit
     * check for this value to choose between saving in place and asking for a path.
     */
    String currentPath = "Untitled"; // valid not upon saving
    String favoriteListPath = "";
    /**
     * Scrap-paper text. stopTesting and makeNewQuestion empty it, so the scrap window comes up
     * blank for each new question when it is next activated.
     */
    String scrap = "";

    cNotesFrame notesFrame = new cNotesFrame();
    cScrapFrame scrapFrame = new cScrapFrame();
	
    /**
     * Test tallies shown in the status line and progress bars. startUniversalTest sets them
     * according to the test code, and registerQuestion advances the asked and correct counts.
     */
    int totalQuestions, askedQuestions, correctQuestions;

	c_sd_timer m_timer = null;
	frame_1_sd_timer_listener m_frame_1_timer_listener = null;

	JPopupMenu popupCopy = new JPopupMenu(); 
	JMenuItem popupItemCopy = new JMenuItem("Copy");
	
	/**
	 * The text area whose popup was opened last, so the single Copy item knows which area to copy
	 * from.
	 */
	Object popupInvoker = null;

	/**
	 * Hash of notes taken when the deck was loaded, saved or created. monitorChange compares the
	 * live notes with it.
	 */
	int notesHashCode;
	
	/**
	 * Builds the frame and shows it. The constructor has already loaded the preferences and the
	 * recent list before the frame becomes visible.
	 */
	public static void main(String[] args){
		new MainFrame().setVisible(true);
	}
	
	/**
	 * Builds the layout, wires the listeners, starts with one blank card, loads the recent list
	 * and starts the timer. getPreferences runs last, so stored colours and sizes override the
	 * ones set here.
	 */
	MainFrame()
    {
        setTitle("FlashCards");

        // Closing is left to windowClosing, which may ask to save, exit or cancel the close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setSize(Toolkit.getDefaultToolkit().getScreenSize());
        setIconImage(Toolkit.getDefaultToolkit().getImage("icon1.gif"));

        imageQuestion.setBorder(compound);
        imageAnswer.setBorder(compound);
        imageQuestion.img = imgQ;
        imageAnswer.img = imgA; 
//      assemble splitpains
        questionTextArea.setLineWrap(true);
        answerTextArea.setLineWrap(true);
        questionTextArea.setBorder(compound);
        answerTextArea.setBorder(compound);
        
        imageSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
                                         imageQuestion, imageAnswer);

        imageSplitPane.setBorder(compound);
        
        // Both areas start with a bold 14-point monospaced font. mouseWheelMoved and
        // getPreferences change only the size, by deriving from this font, so the face and style
        // are kept.
        Font font = new Font("Monospaced", Font.PLAIN, 14).deriveFont(Font.BOLD);
        questionTextArea.setFont(font);
        answerTextArea.setFont(font);
        
        leftSideFontSize = 14; 
        rightSideFontSize =14; 

        questionTextArea.setForeground(new Color(132, 214, 187));
        questionTextArea.setBackground(Color.black);
        answerTextArea.setForeground(new Color(0, 255, 0));
        answerTextArea.setBackground(Color.BLACK);  
        
        questionTextArea.setCaretColor(Color.black);
        answerTextArea.setCaretColor(Color.black);
        
        questionTextArea.addMouseWheelListener(this);
        answerTextArea.addMouseWheelListener(this);
        
        jscrollPaneQuestion = 
        	new JScrollPane(
        			questionTextArea, 
        			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        jscrollPaneAnswer = 
         	new JScrollPane(
         			answerTextArea, 
        			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        			
        textSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
        							   jscrollPaneQuestion, 
        							   jscrollPaneAnswer);

        textSplitPane.setBorder(compound);
        
        mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        						   imageSplitPane,
        						   textSplitPane);

        // Extra width is split evenly between question and answer, and 70% of any extra height
        // goes to the image row above the text.
        imageSplitPane.setResizeWeight(.5);
        textSplitPane.setResizeWeight(.5);
        mainSplitPane.setResizeWeight(.7);
        
        imagePathPanel.setBorder(compound);
        imagePathPanel.add(fieldQuestionPath);
        imagePathPanel.add(btnQuestionImagePath);
        imagePathPanel.add(fieldAnswerPath);
        imagePathPanel.add(btnAnswerImagePath);

        designPanel.setBorder(compound);
        designPanel.add(btnPrevCard);
        designPanel.add(btnZeroCard);
        designPanel.add(btnNextCard);
        designPanel.add(btnAddCard);
        designPanel.add(btnRemoveCard);
        designPanel.add(btnSaveCard);
        designPanel.add(fieldGoto);
        designPanel.add(btnSearch);
        designPanel.add(btnGoto);

        runPanel.setBorder(compound);
        runPanel.add(btnCheck);
        runPanel.add(btnCorrect);
        runPanel.add(btnIncorrect);
        runPanel.add(btnStart);
        runPanel.add(btnStop);
        runPanel.add(btnNotes);
        runPanel.add(btnMark);
        runPanel.add(btnScrap);

        statusPanel.setBorder(compound);
        statusPanel.add(statusLabel);
        statusLabel.setFont(new Font("Monospaced", Font.PLAIN,15));
        
        progressBarPanel.add(progressBarCorrect);
        progressBarPanel.add(progressBar);
 
        progressBarPanel.setLayout(
            new BoxLayout(
               progressBarPanel,
               BoxLayout.PAGE_AXIS
               )
            );

        contentPane = getContentPane();
        contentPane.setLayout(
            new BoxLayout(
               contentPane,
               BoxLayout.PAGE_AXIS
               )
            );
            
        // Wrapper with a large minimum size that holds the split panes. In the vertical BoxLayout
        // it sits above the path, design, run, status and progress rows.
        JPanel p = new JPanel();
        p.setMinimumSize(new Dimension(5000,500));
        p.setLayout(new BorderLayout());
	    p.add(mainSplitPane, BorderLayout.CENTER);
	    
	    
	    contentPane.add(p);

        contentPane.add(imagePathPanel);
        contentPane.add(designPanel);
        contentPane.add(runPanel);
        contentPane.add(statusPanel);
        contentPane.add(progressBarPanel);

        mainSplitPane.updateUI();

        contentPane.validate();
        setContentPane(contentPane);
    
// assemble action listeners

        btnQuestionImagePath.addActionListener(this);
        btnAnswerImagePath.addActionListener(this);
        btnPrevCard.addActionListener(this);
        btnZeroCard.addActionListener(this);
        btnNextCard.addActionListener(this);
        btnAddCard.addActionListener(this);
        btnRemoveCard.addActionListener(this);
        btnSaveCard.addActionListener(this);
        btnCheck.addActionListener(this);
        btnCorrect.addActionListener(this);
        btnIncorrect.addActionListener(this);
        btnStart.addActionListener(this);
        btnStop.addActionListener(this);
        btnGoto.addActionListener(this);
        btnNotes.addActionListener(this);
        btnSearch.addActionListener(this);
        btnMark.addActionListener(this);
        btnScrap.addActionListener(this);
        
        menuFile.add(itemFavoriteList);
        menuFile.addSeparator();
        menuFile.add(itemNew);
        menuFile.add(itemLoadBinary);
        menuFile.add(itemSaveBinary);
        menuFile.add(itemSaveBinaryAs);
        menuFile.add(itemExport);
        menuFile.add(itemExportMarked);

        menuEdit.add(itemListCards);
        menuEdit.add(itemTestMarked);
        menuEdit.add(itemNextMarked);
        menuEdit.add(itemPrevMarked);
        menuEdit.add(itemSortByQuestion);
        menuEdit.add(itemSortByAnswer);
        menuEdit.add(itemDebug);
       
        menuAbout.add(itemAbout);
        
        
        menuColor.add(itemLeftSideBkgColor);
        menuColor.add(itemRightSideBkgColor);
        menuColor.add(itemMarkColor);
        menuColor.add(itemFocusColor);
        menuColor.add(itemLeftSideFontColor);
        menuColor.add(itemRightSideFontColor);
        
        menuEdit.add(menuColor);
        
        mainMenu.add(menuFile);
        mainMenu.add(menuEdit);
        mainMenu.add(menuAbout);

        itemFavoriteList.addActionListener(this);
        itemNew.addActionListener(this);
        itemSaveBinary.addActionListener(this);
        itemLoadBinary.addActionListener(this);
        itemSaveBinaryAs.addActionListener(this);
        itemExport.addActionListener(this);
        itemAbout.addActionListener(this);
        itemListCards.addActionListener(this);
        itemTestMarked.addActionListener(this);
        itemNextMarked.addActionListener(this);
        itemPrevMarked.addActionListener(this);
        itemSortByQuestion.addActionListener(this);
        itemSortByAnswer.addActionListener(this);
        itemDebug.addActionListener(this);
        itemExportMarked.addActionListener(this);
        
        itemLeftSideBkgColor.addActionListener(this);
        itemRightSideBkgColor.addActionListener(this);
		itemMarkColor.addActionListener(this);
		itemFocusColor.addActionListener(this);
		itemLeftSideFontColor.addActionListener(this);
		itemRightSideFontColor.addActionListener(this);

		questionTextArea.addFocusListener(this);
		answerTextArea.addFocusListener(this);

		questionTextArea.setWrapStyleWord(true);        
		answerTextArea.setWrapStyleWord(true);
		
        // Enter in the Goto field runs search. Pressing Enter again with the same text steps to
        // the next match, as SearchFactory keeps its queue between calls.
        KeyListener searchKeyListener = new KeyListener(){
        	public void keyPressed(KeyEvent e){
        	}
        	public void keyReleased(KeyEvent e){
        		if(e.getKeyCode() == KeyEvent.VK_ENTER)
                	MainFrame.this.search();
        	}

        	public void keyTyped(KeyEvent e){
        	}

        };
        
        fieldGoto.addKeyListener(searchKeyListener);
		// Selecting all on focus lets a new ID or search text replace the old one as soon as
		// typing starts.
		fieldGoto.addFocusListener(
				new FocusListener(){
					public void focusGained(FocusEvent e){
						MainFrame.this.fieldGoto.selectAll();
					}
					
					public void focusLost(FocusEvent e){
						
					}

				});	

        // The synthetic resize event makes CmpAdapter refresh the split pane once at start.
        addComponentListener(new CmpAdapter());
        dispatchEvent(
        	new ComponentEvent(
        		this, ComponentEvent.COMPONENT_RESIZED));

        addWindowListener(this);
        setJMenuBar(mainMenu);
        
//      let's import favorite list according to various OS
        String osName = System.getProperty("os.name");
        // Each OS gets its own recent-list file name, relative to the working directory. On any
        // other os.name favoriteListPath stays empty, the FileReader fails, and loading reports
        // the list as not found.
        if(osName.startsWith("Windows"))
        	favoriteListPath = "favoriteListWindows";
        
        if(osName.startsWith("Linux"))
        	favoriteListPath = "favoriteListLinux";
        
        if(osName.startsWith("Macintosh"))
        	favoriteListPath = "favoriteListMacintosh";
        
        // currentCard is still null here, so showCard inside stopTesting returns at once and only
        // the buttons and panels are set.
        stopTesting(); //make sure to get interface right
        addNewCard();
        // Taking the hash now means the blank starting card is not counted as a change in the
        // title or status line.
        currentCard.originalHashCode = currentCard.hashCode();
        showCard(currentCard, true);
        loadFavoriteList();
        updateStatusLine();
        
        
        m_timer = new c_sd_timer(10000);
        m_frame_1_timer_listener = new frame_1_sd_timer_listener(this);
        m_timer.addMyEventListener(m_frame_1_timer_listener);
        m_timer.m_continuous = true;
        m_timer.start();
          
        
        popupCopy.add(popupItemCopy);
        popupItemCopy.addActionListener(this);
        
        // The popup trigger is checked on both press and release because platforms differ on which
        // of the two carries it. popupInvoker records the source area for the Copy item.
        questionTextArea.addMouseListener(
        		new MouseAdapter(){
        			
        			public void mousePressed(MouseEvent e){
                    	if(e.isPopupTrigger()){
                    		popupCopy.show(
                    			e.getComponent(), 
                    			e.getX(), e.getY());
                    		popupInvoker = questionTextArea;
                    	}

        			}

        			public void mouseReleased(MouseEvent e){
                    	if(e.isPopupTrigger()){
                    		popupCopy.show(
                    				e.getComponent(), 
                    				e.getX(), e.getY());
                    		popupInvoker = questionTextArea;
                    	}
        				
        			}
        		});
          
          
        answerTextArea.addMouseListener(
        		new MouseAdapter(){
        			
        			public void mousePressed(MouseEvent e){
                    	
        				if(e.isPopupTrigger()){
                    		popupCopy.show(
                    				e.getComponent(), 
                    				e.getX(), e.getY());
                    		popupInvoker = answerTextArea;
        				}
        			}
        			
        			public void mouseReleased(MouseEvent e){
                    	
        				if(e.isPopupTrigger()){
                    		popupCopy.show(
                    				e.getComponent(), 
                    				e.getX(), e.getY());
                    		popupInvoker = answerTextArea;
        				}

        			}
        		});

          // Runs last, so the stored colours, borders and font sizes replace the defaults set
          // above.
          getPreferences();
    }
	
	/**
	 * Writes the whole deck and the notes to a file named backup in the working directory.
	 * saveBinary skips its save bookkeeping for that name, so a backup neither clears the change
	 * marker nor touches the recent list. It still moves the last-used bit to the current card.
	 */
	public void m_timer_time_elapsed(
			c_sd_timer_time_elapsed e){
		
		//now back up the file
		saveBinary("backup");
	}
	
	public void keyPressed(KeyEvent e){
		System.out.println("key pressed");
	}
	
	public void keyReleased(KeyEvent e){
		System.out.println("key released");
	}
	

	/**
	 * Modal information dialog with no parent component, so it is placed against a default frame
	 * rather than this window.
	 */
	public void showInformationMessage(String message){
		JOptionPane.showMessageDialog(
				null, message, "Flashcards message", 
				JOptionPane.INFORMATION_MESSAGE);
	}


	/**
	 * Static, so it can be called without an instance. loadBinary reports all of its read errors
	 * through it.
	 */
	public static void showErrorMessage(String message){
		JOptionPane.showMessageDialog(
				null, message, "Flashcards message", 
				JOptionPane.ERROR_MESSAGE);
	}

	
	public void keyTyped(KeyEvent e){
		System.out.println("key typed");
	}

    /**
     * Ctrl+wheel changes the font size by the wheel rotation, and Shift+wheel changes the tab
     * width. For example, a 14-point area with a rotation of -1 becomes 13 point. Holding both
     * keys applies both changes.
     */
    public void mouseWheelMoved(MouseWheelEvent e){
    	   
    	if(e.getSource() == questionTextArea && e.isControlDown()){
    		int size = questionTextArea.getFont().getSize();
    		Font font2 = 
    			questionTextArea.getFont().deriveFont((float)(size + e.getWheelRotation()));

    		questionTextArea.setFont(font2);
    	}
    	
    	if(e.getSource() == answerTextArea && e.isControlDown()){
    		int size = answerTextArea.getFont().getSize();
    		Font font2 = 
    			answerTextArea.getFont().deriveFont((float)(size + e.getWheelRotation()));

    		answerTextArea.setFont(font2);
    	}
        
    	if(e.getSource() == questionTextArea && e.isShiftDown()){
    		int tabSize = questionTextArea.getTabSize();
    		questionTextArea.setTabSize(tabSize + e.getWheelRotation());
    	}

    	if(e.getSource() == answerTextArea && e.isShiftDown()){
    		int tabSize = answerTextArea.getTabSize();
    		answerTextArea.setTabSize(tabSize  + e.getWheelRotation());
    	}
    	
    }

    /**
     * The focus border is swapped in when an area gains focus, and focusLost restores the compound
     * border. The focusBorder field is read at each event, so a new focus colour shows at the next
     * focus gain.
     */
    public void focusGained(FocusEvent e){
    	
    	if(e.getSource() == questionTextArea){
    		questionTextArea.setBorder(focusBorder);
    	}

    	if(e.getSource() == answerTextArea){
    		answerTextArea.setBorder(focusBorder);
    	}
    }
    
    public void focusLost(FocusEvent e){
  
    	if(e.getSource() == questionTextArea){
    		questionTextArea.setBorder(compound);
    	}

    	if(e.getSource() == answerTextArea){
    		answerTextArea.setBorder(compound);
    	}

    	// During a test the answer area stays blank until Check. Saving on focus loss would write
    	// that blank text into the card's answer, so it is skipped. In design mode every focus
    	// change saves the card, except to the copy popup: saving shows the card again, and that
    	// would clear the selection the popup is about to copy.
    	if(isRunning || popupCopy.isVisible())
    		return;
    	
    	// Committing on focus loss keeps edits without pressing Save card. saveCurrentCard also
    	// redraws the card and the status line, so the change marker appears as soon as focus
    	// leaves an edited area.
    	saveCurrentCard();

    }
    
    /**
     * Stores each colour as three ints, plus both live font sizes, under the user preference node
     * of this package. windowClosing calls it before any save prompt, so a cancelled close still
     * stores them.
     */
    void putPreferences(){
   	
    	Preferences prefs;
    	prefs = Preferences.userNodeForPackage(getClass());
    	prefs.putInt("leftSideBkgColorRed", leftSideBkgColor.getRed());
    	prefs.putInt("leftSideBkgColorBlue", leftSideBkgColor.getBlue());
    	prefs.putInt("leftSideBkgColorGreen", leftSideBkgColor.getGreen());
    	prefs.putInt("rightSideBkgColorRed", rightSideBkgColor.getRed());
    	prefs.putInt("rightSideBkgColorBlue", rightSideBkgColor.getBlue());
    	prefs.putInt("rightSideBkgColorGreen", rightSideBkgColor.getGreen());
    	prefs.putInt("markColorRed", markColor.getRed());
    	prefs.putInt("markColorBlue", markColor.getBlue());
    	prefs.putInt("markColorGreen", markColor.getGreen());
    	prefs.putInt("focusColorRed", focusColor.getRed());
    	prefs.putInt("focusColorBlue", focusColor.getBlue());
    	prefs.putInt("focusColorGreen", focusColor.getGreen());
    	prefs.putInt("leftSideFontColorRed", leftSideFontColor.getRed());
    	prefs.putInt("leftSideFontColorBlue", leftSideFontColor.getBlue());
    	prefs.putInt("leftSideFontColorGreen", leftSideFontColor.getGreen());
    	prefs.putInt("rightSideFontColorRed", rightSideFontColor.getRed());
    	prefs.putInt("rightSideFontColorBlue",rightSideFontColor.getBlue());
    	prefs.putInt("rightSideFontColorGreen", rightSideFontColor.getGreen());
    	prefs.putInt("leftSideFontSize", questionTextArea.getFont().getSize());
    	prefs.putInt("rightSideFontSize", answerTextArea.getFont().getSize());
    
    }
    
    /**
     * Reads each colour channel with the starting colour as its default. For example, the mark
     * colour falls back to 255,0,0 (red) and the focus colour to 255,255,0 (yellow). It then
     * applies the fonts, colours and rebuilt borders to the text areas.
     */
    void getPreferences(){
    	
    	Preferences prefs;
    	prefs = Preferences.userNodeForPackage(getClass());
    	
    	int red = 0;
    	int blue = 0;
    	int green = 0;
    	
    	red = prefs.getInt("leftSideBkgColorRed", 0);
    	blue = prefs.getInt("leftSideBkgColorBlue", 0);
    	green = prefs.getInt("leftSideBkgColorGreen", 0);
    	// A component with no stored value reads as the constructor's colour.
    	leftSideBkgColor = new Color(red, green, blue);
    	
    	
    	red = prefs.getInt("rightSideBkgColorRed", 0);
    	blue = prefs.getInt("rightSideBkgColorBlue", 0);
    	green = prefs.getInt("rightSideBkgColorGreen", 0);
    	rightSideBkgColor = new Color(red, green, blue);
    	
    	red = prefs.getInt("markColorRed", 255);
    	blue = prefs.getInt("markColorBlue", 0);
    	green = prefs.getInt("markColorGreen", 0);
    	markColor = new Color(red, green, blue);
    	    	
    	red = prefs.getInt("focusColorRed", 255);
    	blue = prefs.getInt("focusColorBlue", 0);
    	green = prefs.getInt("focusColorGreen", 255);
    	focusColor = new Color(red, green, blue);

    	red = prefs.getInt("leftSideFontColorRed", 132);
    	blue = prefs.getInt("leftSideFontColorBlue", 187);
    	green = prefs.getInt("leftSideFontColorGreen", 214);
    	leftSideFontColor = new Color(red, green, blue);

    	red = prefs.getInt("rightSideFontColorRed", 0);
    	blue = prefs.getInt("rightSideFontColorBlue",0);
    	green = prefs.getInt("rightSideFontColorGreen", 255);
    	leftSideFontSize = prefs.getInt("leftSideFontSize", 14);
    	rightSideFontSize = prefs.getInt("rightSideFontSize", 14);
    	
    	// Sizes are applied by deriving from the current font, so the monospaced face and bold
    	// style set in the constructor are kept.
    	Font font = questionTextArea.getFont().deriveFont((float)leftSideFontSize);
    	questionTextArea.setFont(font);
    	
    	font = answerTextArea.getFont().deriveFont((float)rightSideFontSize);
    	answerTextArea.setFont(font);
    	
    	// Built after the font sizes are read. red, green and blue still hold the right-side font
    	// colour read just above.
    	rightSideFontColor = new Color(red, green, blue);

    	
    	questionTextArea.setBackground(leftSideBkgColor);
    	answerTextArea.setBackground(rightSideBkgColor);

    	markBorder = 
    		BorderFactory.createMatteBorder(5, 5, 5, 5, markColor);
    	
    	focusBorder = 
    		BorderFactory.createMatteBorder(5, 5, 5, 5, focusColor);
    	
    	questionTextArea.setForeground(leftSideFontColor);
    	answerTextArea.setForeground(rightSideFontColor);
    }
    
	
	/**
	 * Shows the next match for the trimmed text of the Goto field. When nothing matches, the card
	 * and the status line stay as they were.
	 */
	void search(){

		FlashCard card =
			searchFactory.search(fieldGoto.getText().trim());
		
		if(card == null)
			return;
		
		currentCard = card;
		showCard(card, true);
		updateStatusLine();
		
	}

	/**
	 * One chooser serves four purposes. Deck paths get the canonical full path, while image
	 * choices keep only the file name, since showCard looks images up under defaultPath plus
	 * _pics.
	 */
	void openFileDialog(FileDialogEnum fde){

		JFileChooser dlg = new JFileChooser();
		dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
		dlg.setCurrentDirectory(new File(this.defaultPath));
		
		int rc = JFileChooser.CANCEL_OPTION;
		
		switch(fde){
			
		case SAVE:
			dlg.setDialogTitle("Save Cards");
			rc = dlg.showSaveDialog(this);
			break;
		
		case LOAD:
			dlg.setDialogTitle("Load Cards");
			rc = dlg.showOpenDialog(this);
			break;
		
		case QUESTION_IMAGE:
			dlg.setDialogTitle("Choose Question Image");
			rc = dlg.showOpenDialog(this);
			break;
			
		case ANSWER_IMAGE:
			dlg.setDialogTitle("Choose Answer Image");
			rc = dlg.showOpenDialog(this);
			break;
		}
		
		// A cancelled dialog can still hold a file clicked in its list, so only an approved
		// choice is acted on.
		if(rc != JFileChooser.APPROVE_OPTION)
			return;
		
		try{
		
			switch(fde){
		
			case SAVE:
			
				saveBinary(dlg.getSelectedFile().getCanonicalPath());
				break;
			
			case LOAD:
			
				loadBinary(dlg.getSelectedFile().getCanonicalPath());
				break;

			case QUESTION_IMAGE:
			
				currentCard.question.imagePath =
					dlg.getSelectedFile().getName();
				
				showCard(currentCard, true);
				
				break;
			
			case ANSWER_IMAGE:

				currentCard.answer.imagePath =
					dlg.getSelectedFile().getName();
				
				showCard(currentCard, true);

				break;
		
			}
		
		}
		catch(Exception e){
	    	showExceptionMessage(e);
	    }

		updateStatusLine();
		
	}

	/**
	 * Reads one path per line into listFavoriteFiles, oldest first; offer drops any lines once ten
	 * are queued. defaultPath ends as the last line read, which is the newest deck in a list
	 * written by saveFavoriteList, so images and the chooser start there.
	 */
	void loadFavoriteList(){
		
		BufferedReader fin = null; 
		String line = null;
		
		try{
			FileReader rd = new FileReader(favoriteListPath);
			fin = new BufferedReader(rd);
		}
		catch(IOException e){
			showExceptionMessage(e,"Recent list not found; will be created");
			return;
		}
		
		do{
			
			try{
				line = fin.readLine();
			}
			catch(IOException e){
				showExceptionMessage(e,"Could not read a favorite path");
			}
			
			if(line != null){
				listFavoriteFiles.offer(line);
				defaultPath = line;
			}
		
		}while(line != null);
		
		try{
			fin.close();
		}
		catch(IOException e){
			showExceptionMessage(e,
				"Could not close the input stream when reading the favorite list");
		}

	}
	 
	/**
	 * Writes a plain-text dump: per card, the question, the answer and a 38-dash separator line.
	 * Cards blank on both sides are skipped, and so are unmarked cards when selectedOnly is set. A
	 * write error on one card is reported and the loop moves on to the next card.
	 */
	void export(String path, boolean selectedOnly){
		
		FileWriter fwriter = null;
	    BufferedWriter fout = null; 
	    
	    try{
	    	
	    	fwriter = new FileWriter(path);
	        fout = new BufferedWriter(fwriter);
	    }
	    catch(Exception e){
	    	
	    	showExceptionMessage(e, "Could not open the file for export");
	    	return;
	    }
	    
	    // Callers pass currentPath plus .txt, so an unsaved deck exports to Untitled.txt in the
	    // working directory.
	    for(FlashCard f: mainFlashCardsSet){

	    	if(isFlashCardEmpty(f)) //ignore blank questions
	    		continue;
	    	
	    	if(selectedOnly && !isMarked(f))
	    		continue;
	    	
	    	try{
	    		
	    		if(f.question.text != null)
	    			fout.write(
	    				f.question.text, 
	    				0, 
	    				f.question.text.length());
	    		
	    		fout.newLine();
	    		
	    		if(f.answer.text != null)
	    			fout.write(f.answer.text, 
	    					0, 
	    					f.answer.text.length());
	    		
	    		fout.newLine();
	    		fout.write("--------------------------------------", 0, 38);
	    		fout.newLine();

	    	}
	    	catch(IOException e){
	    		
	    		showExceptionMessage(e, "Could not export a flashcard into file");
	    		
	    	}
	    	        
	    }
	    
	    try{
	        
	    	fout.flush();
	        fwriter.flush();
	        fout.close();
	        fwriter.close();
	    }
	    catch(Exception e){
	    	showExceptionMessage(e, "Could not close the output stream");
	    }
	    
	}
	
	/**
	 * A card counts as empty only when both its question and its answer text are null or empty,
	 * and a null card is empty too. Empty cards are skipped by export and quizzes and reused by
	 * addNewCard.
	 */
	boolean isFlashCardEmpty(FlashCard f){
		
		if(f == null)
			return true;
		
		boolean isQuestionEmpty = false;
		boolean isAnswerEmpty = false;

		if(f.question.text == null || f.question.text.length() <= 0) // ignore blank questions
			isQuestionEmpty = true;

		if(f.answer.text == null || f.answer.text.length() <= 0) // ignore blank questions
			isAnswerEmpty = true;
		
		return isQuestionEmpty && isAnswerEmpty;
		
	}
	
	/**
	 * Produces two outputs. The status label shows test progress while a test runs, or the deck
	 * position in design mode. The title shows a star when anything changed, followed by the
	 * deck's file name. isSaved is cleared only here and set again by a save or load.
	 */
	void updateStatusLine(){
		
		StringBuffer strBuf = new StringBuffer("");
		
		if(isRunning){
			
			strBuf.append(
				"Testing Mode; Card ID " + currentCard.absoluteIndex);
			
			// counter / numTimesAsked is the card's share of correct answers over all of its
			// answers. A card never asked before gives 0.0/0, which prints as NaN.
			strBuf.append(" Avg " + ((double)currentCard.counter / currentCard.numTimesAsked));
			strBuf.append("; Correct: " + correctQuestions);
			strBuf.append("; Asked: " + askedQuestions);
			strBuf.append("; Total: " + totalQuestions);
		}
		else{
			
			// A change since the last save or load clears isSaved.
			monitorChange();
			if(isChanged)
				isSaved = false;
			
			if(!isSaved)
				strBuf.append(" * ; ");

			strBuf.append(
				"Designing mode; Current Card index is " + 
				mainFlashCardsSet.indexOf(currentCard));

			strBuf.append(
				"; Current Card ID is "+ 
				currentCard.absoluteIndex);

			strBuf.append(
				"; Total Cards " + 
				mainFlashCardsSet.size());
		}
		
		statusLabel.setText(strBuf.toString());
		
		strBuf = new StringBuffer("");
		
		monitorChange();
		if(isChanged)
			strBuf.append(" * ");
		
		// Only the part after the last separator goes into the title: for /decks/spanish it shows
		// spanish. Untitled has no separator, so index is -1 and the whole string is used.
		int index = currentPath.lastIndexOf(File.separatorChar); 
		
		strBuf.append(
			"FlashCards, file: " + currentPath.substring(index + 1));
		
		setTitle(strBuf.toString());
		
	}
	
	/**
	 * Sets isChanged when any card's hash differs from its originalHashCode, or when the notes
	 * hash differs from notesHashCode, and stops at the first difference. The snapshots are
	 * retaken on load, on a real save and when a new deck is made.
	 */
	void monitorChange(){
		
		for(FlashCard f: mainFlashCardsSet)
			if(f.originalHashCode != f.hashCode()){
				isChanged = true;
				return;
			}

		if(notesHashCode != notes.hashCode()){
			isChanged = true;
			return;
		}
		
		isChanged = false;
		
	}
	
	/**
	 * Shows the recent list newest first, because the queue holds the oldest first. It then offers
	 * to save a changed deck and loads the chosen path. Cancelling the list returns null and does
	 * nothing.
	 */
	void showFavoriteList(){

		ArrayList<String> l = new ArrayList<String>(listFavoriteFiles);
		Collections.reverse(l);
		
		String fName = (String)(JOptionPane.showInputDialog(
             null,"Open","Recently Viewed Files",
             JOptionPane.INFORMATION_MESSAGE,null,
             l.toArray(),null));
		
		if(fName != null && fName.length() > 0){
		
			if(isChanged &&
			   JOptionPane.showConfirmDialog(
			   null, "Save current file?", 
			   "FlashCards", JOptionPane.YES_NO_OPTION,
			   JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION
			){
				// An untitled deck has no path yet, so the save dialog is shown instead. If that
				// dialog is cancelled, the load still goes ahead.
				if(!currentPath.equals("Untitled"))
					saveBinary(currentPath);
				else
					openFileDialog(FileDialogEnum.SAVE);
			}
			loadBinary(fName);

		}

	}
		
	/**
	 * Lists the files in the deck's image directory, defaultPath plus _pics, and returns the
	 * chosen name. Before any deck is opened this is ._pics under the working directory. It
	 * returns null on cancel or when the directory is missing.
	 */
	String showImageSelector(){
		
		String path = defaultPath + "_pics" + File.separatorChar;
	    File dir = new File(path);

	    if(!dir.exists()){
	    	
	    	showExceptionMessage(
	    		new Exception(),
	    		path + " directory does not exist!");
	    	
	    	return null;
	    }
	   
	    String fName = (String)
	    	(JOptionPane.showInputDialog(
	             null,"Open","Image files",
	             JOptionPane.INFORMATION_MESSAGE,null,
	             dir.list(),null));
		
	    return fName;
	    
	}
    
	/**
	 * Moves fileName to the newest end of the list. An existing entry is removed first, and the
	 * oldest entries are polled until at most nine remain, so the capacity-ten queue never rejects
	 * the offer. Reopening a deck already in the list just moves it to the end.
	 */
	void addFavoritePath(String fileName){

		if(listFavoriteFiles.contains(fileName))
			listFavoriteFiles.remove(fileName);

		while(listFavoriteFiles.size() > 9)
			listFavoriteFiles.poll();
		
		listFavoriteFiles.offer(fileName);

	}
	 
	/**
	 * Writes the queue oldest first, one path per line, which is the order loadFavoriteList reads
	 * back. Each save and load calls it right after addFavoritePath.
	 */
	void saveFavoriteList(){

		BufferedWriter fout = null; 
	    
		try{
			
			FileWriter fwriter = new FileWriter(favoriteListPath);
			fout = new BufferedWriter(fwriter);
		    
		}
	    catch(IOException e){
	    	showExceptionMessage(e,
	    		"Could not open the output stream to save favorites");
	    	return;
	    }
	    
	    for(String path : listFavoriteFiles)
	    	try{
	    		fout.write(path);
	    		fout.newLine();

	    	}
	    	catch(IOException e){
		    	showExceptionMessage(e,
		    		"Could not write out favorite path");
	    	}
	    
	    try{
	    	fout.close();
	    }
	    catch(IOException e){
	    	showExceptionMessage(e,
	    		"Could not close the output stream for favorite path");
	    }
	    
	}

	void properExit(){
		saveFavoriteList();
	 }

	/**
	 * Each branch tests the event source on its own, so an event runs only its matching branch;
	 * the popup Copy item appears twice, split by invoker. Every action ends with
	 * updateStatusLine.
	 */
	public void actionPerformed(ActionEvent e){	
		
		if(e.getSource() == itemSortByQuestion)
			sortCards(0);

		if(e.getSource() == itemSortByAnswer)
			sortCards(1);
		
		if(e.getSource() == popupItemCopy)
			if(popupInvoker == questionTextArea)
				questionTextArea.copy();
		
		if(e.getSource() == popupItemCopy)
			if(popupInvoker == answerTextArea)
				answerTextArea.copy();
		
		if(e.getSource() == itemSaveBinaryAs)
			openFileDialog(FileDialogEnum.SAVE);
				
		if(e.getSource() == itemExportMarked)
			export(currentPath + ".txt", true);

		// Save writes in place once the deck has a path; otherwise it falls back to the Save As
		// dialog.
		if(e.getSource() == itemSaveBinary)
			if(!currentPath.equals("Untitled"))
				saveBinary(currentPath);
			else
				openFileDialog(FileDialogEnum.SAVE);
		
		// New, Load and the recent list share the same prompt. It appears only while isChanged is
		// set, and for an untitled deck the save goes through the dialog.
		if(e.getSource() == itemNew){
			
			if(isChanged &&
					JOptionPane.showConfirmDialog(
					null, "Save current file?", 
					"FlashCards", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION
			){
				if(!currentPath.equals("Untitled"))
					saveBinary(currentPath);
				else
					openFileDialog(FileDialogEnum.SAVE);
			}
			
			stopTesting();
			newFlashCardsSet();
			
		}
		
		if(e.getSource() == itemTestMarked)
			startUniversalTest(4);
		
		if(e.getSource() == itemDebug)
			debuggingMethod();
		
		// Steps to the previous marked card, wrapping to the last one. For example, with marked
		// cards A, B and C and B current, the iterator starts at 1 and previous() gives A. An
		// unmarked current card gives index -1, so the iterator starts at 0 with nothing before
		// it, and the last marked card is chosen. With no marked cards, currentCard is left as it
		// is.
		if(e.getSource() == itemPrevMarked){
			
			Vector<FlashCard> v = new Vector<FlashCard>();
			
			for(FlashCard f: mainFlashCardsSet)
				if(isMarked(f))
					v.add(f);
			
			ListIterator<FlashCard> li;
			
			int index = v.indexOf(currentCard);
			
			if(index ==-1)
				li = v.listIterator();
			else
				li = v.listIterator(index);
				
			if(li.hasPrevious())
				currentCard = li.previous();
			else if(!v.isEmpty())
				currentCard = v.lastElement();
			
			showCard(currentCard, true);

		}
		
		// With the current card at position k among the marked cards, the iterator starts at k+1,
		// so next() is the following marked card, wrapping to the first. An unmarked current card
		// also goes to the first marked card.
		if(e.getSource() == itemNextMarked){
			
			Vector<FlashCard> v = new Vector<FlashCard>();
			
			for(FlashCard f: mainFlashCardsSet)
				if(isMarked(f))
					v.add(f);
			
			ListIterator<FlashCard> li;
			
			int index = v.indexOf(currentCard);
			
			if(index == -1)
				li = v.listIterator();
			else
				li = v.listIterator(index + 1);
				
			if(li.hasNext())
				currentCard = li.next();
			else if(!v.isEmpty())
				currentCard = v.firstElement();
				
			showCard(currentCard, true);
			
		}
		
		if(e.getSource() == itemLoadBinary){
			if(isChanged &&
					JOptionPane.showConfirmDialog(
					null, "Save current file?", 
					"FlashCards", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION
			){
				if(!currentPath.equals("Untitled"))
					saveBinary(currentPath);
				else
					openFileDialog(FileDialogEnum.SAVE);
			}

			openFileDialog(FileDialogEnum.LOAD);
		}
		
		// Start only opens the options window. The test begins when its Ok button calls
		// startUniversalTest.
		if(e.getSource() == btnStart){
	    	new cTestOptionsFrame();
			}

		if(e.getSource() == btnContinue){}
		
		if(e.getSource() == btnStop)
			stopTesting();

		// The card on screen is saved first so its edits are kept. addNewCard may then reuse an
		// existing blank card instead of creating a new one.
		if(e.getSource() == btnAddCard){
			saveCurrentCard();
			addNewCard();
			showCard(currentCard, true);
		
		}
		
		// showCard after the choice refreshes the path field. Without it, the next saveCurrentCard
		// would copy the old field text back over the new name.
		if(e.getSource() == btnQuestionImagePath){
			
			String fileName = null;

			if((fileName = showImageSelector()) != null)
				currentCard.question.imagePath = fileName;
			
			showCard(currentCard, true);

		}
		
		if(e.getSource() == btnAnswerImagePath){
			
			String fileName = null;
			
			if((fileName = showImageSelector()) != null)
				currentCard.answer.imagePath = fileName;
			
			showCard(currentCard, true);
		}
		
		// Wraps around: from index 3 the iterator's previous() is the card at 2. From index 0
		// there is no previous card, so the last card is shown.
		if(e.getSource() == btnPrevCard){
	       
			ListIterator<FlashCard> li = 
	            mainFlashCardsSet.listIterator(
	                mainFlashCardsSet.indexOf(currentCard));

	        if(li.hasPrevious())
	            currentCard = li.previous();
	        else
	            currentCard = mainFlashCardsSet.lastElement();
	        
	        showCard(currentCard, true);

		}
		
		if(e.getSource() == btnZeroCard){
			
			currentCard = mainFlashCardsSet.iterator().next();
	        showCard(currentCard, true);
		}

		// From index k the iterator starts at k+1, so next() is the following card. On the last
		// card it wraps to the first.
		if(e.getSource() == btnNextCard){
			
	        ListIterator<FlashCard> li =
	            mainFlashCardsSet.listIterator(
	              mainFlashCardsSet.indexOf(currentCard) + 1);

	        if(li.hasNext())
	            currentCard = li.next();
	        else
	            currentCard = mainFlashCardsSet.firstElement();

	        showCard(currentCard, true);

		}
		
		if(e.getSource() == btnSaveCard)
			saveCurrentCard();
		
		if(e.getSource() == btnCheck)
			checkQuestion();

		if(e.getSource() == btnCorrect)
			registerQuestion(true);
		
		if(e.getSource() == btnIncorrect)
			registerQuestion(false);

		if(e.getSource() == btnPostStart)
			startPostTest();

		if(e.getSource() == btnGoto)
			gotoCard();
		
		if(e.getSource() == btnRemoveCard)
			removeCard(currentCard);
		
		if(e.getSource() == btnNotes)
			notesFrame.show();

		if(e.getSource() == btnScrap)
			scrapFrame.show();
		
		if(e.getSource() == itemExport)
			export(currentPath + ".txt", false);
		
		if(e.getSource() == btnSearch)
			search();
		
		if(e.getSource() == itemFavoriteList)
			showFavoriteList();
		
		if(e.getSource() == itemAbout)
			showAbout();
		
		if(e.getSource() == itemListCards)
			new cCardsFrame();

		// Toggles the mark bit. The answer is redrawn only if it is already on screen, so marking
		// during a test before Check does not reveal it.
		if(e.getSource() == btnMark){
			
			setMarked(currentCard, !isMarked(currentCard));
			if(answerTextArea.getText().length() > 0)
				showCard(currentCard, true);
			else
				showCard(currentCard, false);

		}
		
		// Colour choices take effect at once and are kept in the fields that putPreferences stores
		// on exit. A cancelled chooser returns null and changes nothing.
		if(e.getSource() == itemLeftSideBkgColor){
			
			Color c = 
				JColorChooser.showDialog(
						this, 
						"Choose left side background color",
						Color.black);
			
			if(c != null){
				leftSideBkgColor = c;
				questionTextArea.setBackground(c);
			}
		}

		if(e.getSource() == itemRightSideBkgColor){
			
			Color c = 
				JColorChooser.showDialog(
						this, 
						"Choose right side background color",
						Color.black);
			
			if(c != null){
				rightSideBkgColor = c;
				answerTextArea.setBackground(c);
			}
		}
		
		if(e.getSource() == itemMarkColor){
			
			Color c = 
				JColorChooser.showDialog(
						this, 
						"Choose marked card border color",
						Color.black);
			
			// Only the border object is rebuilt here. The new colour shows the next time showCard
			// draws a marked card.
			if(c != null){
				markColor = c;
				markBorder = BorderFactory.createMatteBorder(5, 5, 5, 5, c);
			}
		}

		if(e.getSource() == itemFocusColor){
			
			Color c = 
				JColorChooser.showDialog(
						this, 
						"Choose border color of card in focus",
						Color.black);
			
			if(c != null){
				focusColor = c;
				focusBorder = BorderFactory.createMatteBorder(5, 5, 5, 5, c);
			}
		}

		if(e.getSource() == itemLeftSideFontColor){
			
			Color c = 
				JColorChooser.showDialog(
						this, 
						"Choose font color of the left side",
						Color.black);
			
			if(c != null){
				leftSideFontColor = c;
				questionTextArea.setForeground(c);
			}
		}

		if(e.getSource() == itemRightSideFontColor){
			
			Color c = 
				JColorChooser.showDialog(
						this, 
						"Choose font color of the right side",
						Color.black);
			
			if(c != null){
				rightSideFontColor = c;
				answerTextArea.setForeground(c);
			}
		}
		
		updateStatusLine();
		
	}
	
	/**
	 * Prints each card's ID and counters, then sets counter and numTimesAsked to zero on every
	 * card, so all grades start over afterwards.
	 */
	void debuggingMethod(){
		
		for(FlashCard f: mainFlashCardsSet){
			
			System.out.printf("ID %1$04d, Counter %2$04d, numTimesAsked %3$04d\n", 
					f.absoluteIndex, f.counter, f.numTimesAsked);
			
			f.counter = 0;
			f.numTimesAsked = 0;
			
		}
		
	}
	
	/**
	 * Discards the deck, notes and path and starts with one blank card. Callers ask about saving
	 * before calling it.
	 */
	void newFlashCardsSet(){
		
		stopTesting();
		currentPath = "Untitled";
		currentCard = null;
		notes = "";
		mainFlashCardsSet = new Vector<FlashCard>();
		flashCardsToQuiz = null;
		addNewCard();
		// As at start, the blank deck isn't reported as changed.
		currentCard.originalHashCode = currentCard.hashCode();
		notesHashCode = notes.hashCode();
        showCard(currentCard, true);
        updateStatusLine();
    	fieldGoto.setText("");
		
	}
	/**
	 * Shows the card whose absoluteIndex equals the typed number; these IDs come from addNewCard,
	 * not from positions in the deck. parseInt throws NumberFormatException on text that is not a
	 * whole number, and an unknown ID leaves the view unchanged.
	 */
	void gotoCard(){

		int id = Integer.parseInt(fieldGoto.getText());
		
		for(FlashCard f: mainFlashCardsSet)
			if(f.absoluteIndex == id){
				showCard(f, true);
				currentCard = f;
			}
		
	}
	
	/**
	 * Removes the given card and shows the card after it, or the card before it when it was last.
	 * For example, removing B from A, B, C shows C, and removing C shows B.
	 */
	void removeCard(FlashCard card){
		
		// With a single card the deck is emptied and a blank card takes its place, as in a new
		// deck.
		if(mainFlashCardsSet.size() == 1){
			mainFlashCardsSet.clear();
			currentCard = null;
			addNewCard();
			showCard(currentCard, true);
			return;
		}
		
		ListIterator<FlashCard> li = 
			mainFlashCardsSet.listIterator(mainFlashCardsSet.indexOf(card));
		
		li.next(); // just started; current element
		
		if(li.hasNext()){
			li.remove(); // shortcut to easily update index
			currentCard = li.next(); // next card!
		}
		else{
				li.remove();
				currentCard = li.previous(); // end of list
		} 
		
		showCard(currentCard, true);
	}
	
	/**
	 * Re-tests the cards whose correct bit is clear and keeps totalQuestions from the earlier
	 * test. Both bars restart at 0 against that total.
	 */
	void startPostTest(){
		
		//this will test all flashcards except those that were answered correctly
		flashCardsToQuiz = constructQuestionQueue(true, false, false);

		progressBar.setVisible(true);
		progressBar.setMinimum(0);
		progressBar.setValue(0);
		progressBar.setMaximum(totalQuestions);
		
		progressBarCorrect.setVisible(true);
		progressBarCorrect.setMinimum(0);
		progressBarCorrect.setValue(0);
		progressBarCorrect.setMaximum(totalQuestions);

		btnStart.setEnabled(false);
		imagePathPanel.setVisible(false);
		designPanel.setVisible(false);
		btnStop.setEnabled(true);
		btnCheck.setEnabled(true);
		btnCorrect.setEnabled(true);
		btnIncorrect.setEnabled(true);

		isRunning = true;
		makeNewQuestion();
		
	}
	
	/**
	 * Makes currentCard a blank card. The first empty card in the deck is reused if there is one;
	 * otherwise a new card with a fresh random ID is inserted. The new card starts with the
	 * correct bit set, so tests limited to incorrect cards skip it.
	 */
	void addNewCard(){
	
		for(FlashCard f: mainFlashCardsSet){
			
			if(isFlashCardEmpty(f)){
				
				currentCard = f; 
				return;
			}
			
		}

		FlashCard f = new FlashCard();
		setCorrect(f, true);

		boolean isFound = false;
		
		int i;
		
		// pick a random ID not used by any card yet
		do{
			
			// IDs are drawn from 0 to 9999 and redrawn until no card in the deck already has the
			// same one.
			i = (int)(Math.random()*10000);
			isFound = false;
			
			for(FlashCard ff: mainFlashCardsSet)
				if(ff.absoluteIndex == i){
					isFound = true;
					break;
				}
				
		}while(isFound);
		
		f.absoluteIndex = i;
		
		// For example, with cards A, B and C and B current, the new card goes in at index 2,
		// between B and C. With C current, or no current card, it is appended.
		if(currentCard == null || currentCard == mainFlashCardsSet.lastElement()){
			mainFlashCardsSet.add(f);
			currentCard = f; 
		}
		else{
			mainFlashCardsSet.add(mainFlashCardsSet.indexOf(currentCard) + 1, f);
			currentCard = f;
		}
		
	}
	
	/**
	 * Loads the card's images from defaultPath plus _pics and its texts into the view. The answer
	 * text and image are blank when showAnswer is false. Marked cards get the whole pane outlined
	 * in the mark border. A null card returns at once.
	 */
	void showCard (FlashCard f, boolean showAnswer){
	
		if(f == null)
			return;
		
//		clean panels
		imageQuestion.updateUI();
		imageAnswer.updateUI();        
	       
	    imgQ = null;
	    imgA = null;

	    String path = defaultPath + "_pics" + File.separatorChar;
	    
	    // Toolkit.getImage loads lazily and does not throw on a missing file, so a wrong name
	    // shows an empty panel rather than this message.
	    if(f.question.imagePath != null && f.question.imagePath.length() > 0){
	       
	    	try{
	            imageQuestion.img = 
	            	Toolkit.getDefaultToolkit().getImage(
						path + f.question.imagePath);
	    	}
	    	catch(Throwable t){
	    		showExceptionMessage(t, "Invalid image for question");
	    	}
	    }
	    else
	        imageQuestion.img = null;

	    if(f.answer.imagePath != null && f.answer.imagePath.length() > 0 && showAnswer){

	    	try{
	        	imageAnswer.img = 
	        		Toolkit.getDefaultToolkit().getImage(
						path + f.answer.imagePath);
	        }
	        catch(Throwable t){
	        	showExceptionMessage(t, "Invalid image for answer");
	        }
	    }
	    else
		    	imageAnswer.img = null;

	    // The path fields are refreshed even during a test. saveCurrentCard reads them back, so
	    // they have to match the card on screen.
	    fieldQuestionPath.setText(f.question.imagePath);
	    fieldAnswerPath.setText(f.answer.imagePath);

	    fieldQuestionPath.updateUI();
	    fieldAnswerPath.updateUI();

	    questionTextArea.setText(f.question.text);
	    
	    if(showAnswer)
	    	answerTextArea.setText(f.answer.text);
	    else
	    	answerTextArea.setText("");
	    
	    if(isMarked(f))
	    	mainSplitPane.setBorder(markBorder);
	    else
	    	mainSplitPane.setBorder(compound);
	    	
	    imageQuestion.updateUI();
	    imageAnswer.updateUI();
	    
	}

	void showCard(int index, boolean showAnswer){
		
		FlashCard f;
		
		try{
			f = mainFlashCardsSet.get(index);
		}
		catch (NullPointerException e){
	    	showExceptionMessage(e);
			return;
		}
	
		showCard(f, showAnswer);
		
	}
	
	/**
	 * Copies both texts and both path fields into currentCard, then redraws the card with its
	 * answer. The status line is updated last, and the change marker appears there if the card's
	 * hash has moved.
	 */
	void saveCurrentCard(){

	    currentCard.question.text = questionTextArea.getText();
	    currentCard.answer.text = answerTextArea.getText();
	    currentCard.question.imagePath = fieldQuestionPath.getText();
	    currentCard.answer.imagePath = fieldAnswerPath.getText();
	    
	    showCard(currentCard, true);
	    
	    updateStatusLine();
		
	}
	
	/**
	 * Serializes the deck vector and then the notes string to one stream, the order loadBinary
	 * reads them back in. Beforehand the last-used bit is set on currentCard alone, so loading
	 * reopens on the same card.
	 */
	void saveBinary(String fileName){
		
		for(FlashCard f: mainFlashCardsSet){
			
			if(f == currentCard)
				setLastUsed(f, true);
			else
				setLastUsed(f, false);
			
		}
		
		FileOutputStream fout = null; 
	    ObjectOutputStream oos = null;
	    
	    try{
	    	fout = new FileOutputStream(fileName);
	    	oos = new ObjectOutputStream(fout);
	    }
	    catch(Exception e){
	    	showExceptionMessage(e, "Could not open the file for saving");
	    	return;
	    }
	    
	    try{
	    	oos.writeObject(mainFlashCardsSet);
	    }
	    catch(Exception e){
          // If the deck cannot be written, the stream is closed and nothing after it runs, so the
          // path and hash snapshots stay as before.
          try{
        	  oos.close();
          }
          catch(Exception e2){}
          
          showExceptionMessage(
          	e, 
          	"Could not serialize the deck");
          
          return;
        }
	    
	    try{
        oos.writeObject(notes);
	    }
	    catch(Exception e){
          showExceptionMessage(
          	e, "Could not serialize the notes");
	    }
	    
	    try{
	    	
	    	oos.close();
	    	fout.close();

	    	
	    }
	    catch(Exception e){
	    	showExceptionMessage(e, "Could not close the output stream");
	    }
	    
	    // A real save also creates the image directory beside the file, retakes all hash
	    // snapshots, and records the path as current, default and most recent.
	    if(!fileName.equals("backup")){
	    	
		    String newDirName = fileName + "_pics";
		    File dir = new File(newDirName);
		    // mkdir returns false without effect when the directory already exists, so saving
		    // again keeps the images that are already there.
		    dir.mkdir();
		    
		    for(FlashCard f: mainFlashCardsSet)
		    	f.originalHashCode = f.hashCode();
		    
		    notesHashCode = notes.hashCode();
		    
		    isSaved = true;
		    isChanged = false;
		    this.defaultPath = fileName;
	        this.currentPath = fileName;
	    
	        addFavoritePath(fileName);
	        saveFavoriteList();
	        
	        updateStatusLine();

	    }
	    
	}
	
	/**
	 * Reads the deck and then the notes written by saveBinary, restores the card flagged as last
	 * used, retakes the hash snapshots, and records the path as a save does. If the deck cannot be
	 * read, the current deck and path stay in place.
	 */
	void loadBinary(String fileName){
			
		InputStream fin = null; 
	    ObjectInputStream ois = null;
	    
	    try{
	    	fin = new FileInputStream(fileName);
	    	ois = new ObjectInputStream(fin);
	    	// The filter admits classes in java.lang, java.util and this package, and rejects any
	    	// other class the stream names before an instance is created.
	    	ois.setObjectInputFilter(
	    		ObjectInputFilter.Config.createFilter(
	    			"java.lang.*;java.util.*;FlashCards.*;!*"));
	    }
	    catch(Exception e){
	    	try{
	    		if(fin != null)
	    			fin.close();
	    	}
	    	catch(Exception e2){}
	    	
	    	showErrorMessage("Could not open the stream to read");	    	
	    	return;
	    }
	    
	    try{
	    	mainFlashCardsSet = (Vector<FlashCard>)ois.readObject();
	    }
	    catch(Exception e){
	    	try{
	    		ois.close();
	    	}
	    	catch(Exception e2){}
	    	
	    	showErrorMessage( "Could not interpret the file; invalid format");
	    	return;
	    }
	    
	    // Testing stops only after the deck has been read, so a failed load leaves a running test
	    // untouched. Until the new card is chosen below, stopTesting redraws the previous
	    // currentCard.
	    stopTesting();

	    try{
	    	// If the notes cannot be read, notes keeps its previous text and an error is shown,
	    	// but the deck loaded above is kept.
	    	notes = (String)ois.readObject();
	    }
	    catch(Exception e){
	    	showErrorMessage( "Could not interpret the notes");
	    }
	    
	    if(notes != null)
	    	notesHashCode = notes.hashCode();
	    
	    try{
	    	ois.close();
	    	fin.close();
	    	isSaved = true;
	    }
	    catch(Exception e){
	    	showErrorMessage("Could not close the file after reading");
	    	return;
	    }
	    	
	    // Clearing currentCard first means a deck with no last-used flag reaches the fallback
	    // below, instead of keeping a card from the previous deck.
	    currentCard = null;
	    for(FlashCard f: mainFlashCardsSet){
	    	
	    	f.originalHashCode = f.hashCode();
	    
	    	if(isLastUsed(f))
	    		currentCard = f;
	    }
	    
	    // Falls back to the first card when no card carries the flag.
	    if(currentCard == null)
	    	currentCard = mainFlashCardsSet.firstElement();
	    
	    showCard(currentCard, true);
	    
	    this.defaultPath = fileName;
        this.currentPath = fileName;
	    
        addFavoritePath(fileName);
        saveFavoriteList();
	    
        updateStatusLine();
		
	}
		
	/**
	 * Shows the fixed text Exception; the throwable itself does not appear in the dialog.
	 */
	void showExceptionMessage(Throwable t){
		JOptionPane.showMessageDialog(
				null, "Exception", "Exception Occurred", 
				JOptionPane.ERROR_MESSAGE);
	}
	
	void showAbout(){
		JOptionPane.showMessageDialog(
				null, 
				"FlashCard v1.52 emulator by " +
				"Jordan Doe , www.flashcards.example", "About", 
				JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Shows only the given text. Callers also pass a new Exception or Throwable just to reach this
	 * dialog.
	 */
	void showExceptionMessage(Throwable t, String str){
		JOptionPane.showMessageDialog(
				null, str, "Exception Occurred", 
				JOptionPane.ERROR_MESSAGE);
	}
	
	// testCode bits: 1 only incorrect, 2 only not asked, 4 only marked, 8 start anew
	void startUniversalTest(int testCode){

		// The counters and the answered list are reset first. Each case then fills the queue and
		// sets the totals the progress bars start from.
		correctQuestions = 0;
		askedQuestions = 0;
		questionsAsked.clear();
		
		// Handled codes: 1 incorrect only, 2 not asked only, 4 or 12 marked from scratch, 5
		// incorrect marked, 6 not-asked marked, 8 all cards from scratch. Any other code, such as
		// 0 with no box ticked, takes the cards that all of its bits allow.
		switch(testCode){
			
		case 1:
		//this will test all flashcards except those that were answered correctly
			flashCardsToQuiz = constructQuestionQueue(true, false, false);

			// Clearing the asked bit on the queued cards lets a later not-asked test pick them up
			// again.
			for(FlashCard f: flashCardsToQuiz)
	    		setAsked(f, false);
	    
			askedQuestions = 0;
			totalQuestions = flashCardsToQuiz.size();
			
			break;
			
		// Resumes a test. For example, with 40 cards of which 30 are still unasked, askedQuestions
		// becomes 10 and the bar starts at 10 of 40, with the correct answers among the 10 already
		// counted.
		case 2:
			
			flashCardsToQuiz = constructQuestionQueue(false, true, false);
		
			for(FlashCard f: mainFlashCardsSet)
				if(getAsked(f) && getCorrect(f))
		    		correctQuestions++;

			totalQuestions = mainFlashCardsSet.size();
			askedQuestions = totalQuestions - flashCardsToQuiz.size();
			
			break;
			
		// Codes 4 and 12 behave alike. Marked cards are reset to not asked and correct before the
		// queue is built, so every non-blank marked card is asked.
		case 4:

		case 12:
			
			totalQuestions = 0;
			
			for(FlashCard f: mainFlashCardsSet)
				if(isMarked(f)){
					
					setAsked(f,false);
					setCorrect(f,true);
				}
			
			flashCardsToQuiz = constructQuestionQueue(false, false, true);
			totalQuestions = flashCardsToQuiz.size();

			break;

		case 5:
			
			flashCardsToQuiz = constructQuestionQueue(true, false, true);

			for(FlashCard f: flashCardsToQuiz)
	    		setAsked(f, false);
	    
			askedQuestions = 0;
			totalQuestions = flashCardsToQuiz.size();
			break;
			
		// The totals cover all marked cards, including ones already asked, so the bars resume part
		// way. For example, 10 marked cards with 4 asked and 3 of those correct start at 4 and 3
		// of 10.
		case 6:
			
			flashCardsToQuiz = constructQuestionQueue(false, true, true);
			totalQuestions = 0;
			
			for(FlashCard f: mainFlashCardsSet)
				if(isMarked(f)){
					if(getAsked(f)){
						askedQuestions++;
						if(getCorrect(f))
							correctQuestions++;	
					}
					
					totalQuestions++;
				}

			break;

		// Start anew resets the asked and correct bits of every card, so the whole deck, except
		// blank cards, is queued.
		case 8:

			for(FlashCard f: mainFlashCardsSet){
				setAsked(f, false);
	    		setCorrect(f, true);
	    		
	    	}
			
			flashCardsToQuiz = constructQuestionQueue(false, false, false);
			totalQuestions = flashCardsToQuiz.size();
			
			
			break;
			
		default:
			
			flashCardsToQuiz = constructQuestionQueue(
				(testCode & 1) != 0, (testCode & 2) != 0, (testCode & 4) != 0);
			totalQuestions = flashCardsToQuiz.size();
			
			break;
			
		}

		// With an empty queue, design mode stays, but the counters reset above and any bits
		// changed by the case stay changed.
		if(flashCardsToQuiz.size() == 0){
			showExceptionMessage(
					new Throwable(), "No cards to quiz on");
			return;
		}
		
		currentMode = ModeEnum.TESTING;
		
		isRunning = true;
		btnStart.setEnabled(false);
		btnStop.setEnabled(true);
		btnCheck.setEnabled(true);
		btnCorrect.setEnabled(true);
		btnIncorrect.setEnabled(true);
		imagePathPanel.setVisible(false);
		designPanel.setVisible(false);
		progressBar.setVisible(true);
		progressBar.setMinimum(0);
		progressBar.setValue(askedQuestions);
		progressBar.setMaximum(totalQuestions);
		
		progressBarCorrect.setVisible(true);
		progressBarCorrect.setMinimum(0);
		progressBarCorrect.setValue(correctQuestions);
		progressBarCorrect.setMaximum(totalQuestions);
		
		makeNewQuestion();
		
	}

	/**
	 * Filters the deck by the three flags, always skipping blank cards, then shuffles the
	 * survivors and wraps them in a queue. A card must pass every active flag; for example,
	 * excludeCorrect with onlySelected leaves the marked cards that were answered wrongly.
	 */
	LinkedBlockingQueue<FlashCard> constructQuestionQueue(
			boolean excludeCorrect, boolean excludeAsked, boolean onlySelected)
	{
		
		ArrayList<FlashCard> v = new ArrayList<FlashCard>();
		
		for(FlashCard f: mainFlashCardsSet){
			
			if(isFlashCardEmpty(f)) //ignore blank questions
				continue;
			
			if(excludeAsked && getAsked(f))
				continue;
			
			if(excludeCorrect && getCorrect(f))
				continue;
			
			if(onlySelected && !isMarked(f))
				continue;
			
			v.add(f);
		
		}
    
		System.out.printf("Main set size is %1$02d\n", mainFlashCardsSet.size());
		System.out.printf("Temp flash card set size is %1$02d\n", v.size());

		Collections.shuffle(v);

		return new LinkedBlockingQueue<FlashCard>(v);

	}
		
	 
	/**
	 * Returns the window to design mode: the buttons and design panels come back, the bars are
	 * hidden, the scrap is cleared and the current card is shown with its answer. Counters, bits
	 * and the queue are left as they are, so a later not-asked test can resume.
	 */
	void stopTesting(){
	    
		btnStart.setEnabled(true);
		btnStop.setEnabled(false);
		btnCheck.setEnabled(false);
		btnCorrect.setEnabled(false);
		btnIncorrect.setEnabled(false);
		imagePathPanel.setVisible(true);
		designPanel.setVisible(true);
	    
	    isRunning = false;
	    scrap = "";

	    progressBar.setVisible(false);
	    progressBarCorrect.setVisible(false);
	    
	    showCard(currentCard, true);
	    
	}

	/**
	 * Check reveals the answer of the current question. Outside a test it does nothing.
	 */
	void checkQuestion(){
	    
		if(!isRunning)
	        return;
		
	    showCard(currentCard, true);
	    
	}
	
	/**
	 * Records the verdict in the card's bits and counters, adds the card to questionsAsked and
	 * moves on. The bits are saved with the deck, which lets later tests pick only incorrect or
	 * not-asked cards.
	 */
	void registerQuestion(boolean correct){
		
	    setCorrect(currentCard, correct);
	    setAsked(currentCard, true);
	    askedQuestions++;

	    // counter counts correct answers and numTimesAsked counts all answers, across every test
	    // since the Debug item last set them to zero.
	    if(correct)
	    	currentCard.counter++;
	    
		currentCard.numTimesAsked++;
		
		// Kept for the results window, as the queue is empty when the test ends.
		currentQuestion = new Question();
		currentQuestion.fc = currentCard;
		questionsAsked.add(currentQuestion);
	    
	    progressBar.setValue(askedQuestions);
	    
	    if(correct)
	    	correctQuestions++;
	    
	    progressBarCorrect.setValue(correctQuestions);
	    
		makeNewQuestion();
	    
	    updateStatusLine();
	    
	}
	
	/**
	 * Polls the next card and shows it with the answer hidden. When the queue is empty, it ends
	 * the test and opens the results window.
	 */
	void makeNewQuestion(){
		
	    System.out.printf(
	    		"Currently there are %1$2d cards in the queue\n", 
	    		flashCardsToQuiz.size());
	    
	    if(flashCardsToQuiz.size() > 0){
	    
	    	currentCard = flashCardsToQuiz.poll();
	        showCard(currentCard, false);
	        updateStatusLine();

	    }
	    else{
	        stopTesting();
	        statusLabel.setText("Test is completed!");
	        new cResultsFrame().show();
	    }

	    scrap = "";
		
	}

	/**
	 * The card's status int packs flags and sizes: bit 0 asked, bit 2 correct, bit 3 last used,
	 * bit 4 marked, bits 5-10 question font size and bits 11-16 answer font size. Each accessor
	 * below reads or writes only its own bits.
	 */
	boolean isLastUsed(FlashCard f){
		return (f.status & (1 << 3)) == (1 << 3);
	}
	
	/**
	 * saveBinary sets this bit on the current card and clears it on all the others, so at most one
	 * card in a saved file carries it.
	 */
	void setLastUsed(FlashCard f, boolean value){
		
		if(value)
			f.status = f.status | (1 << 3);
		else
			f.status = f.status & (~(1 << 3));
		
	}
		
	boolean getAsked(FlashCard f){
		
		if((f.status & 1) == 1)
			return true;
		else
			return false;
		
	}
	
	
	/**
	 * Changes bit 0 only when its value differs, which gives the same result as setting or
	 * clearing it directly.
	 */
	void setAsked(FlashCard f, boolean value){
		
		if((f.status & 1) == 1){
			if(!value)
				f.status = (f.status & (~1));
		}
		else{
			if(value)
				f.status = f.status | 1;
		}
		
	}
	
	boolean getCorrect(FlashCard f){
		
		if((f.status & (1 << 2)) == (1 << 2))
			return true;
		else
			return false;
		
	}
	
	
	void setCorrect(FlashCard f, boolean value){
	
		if((f.status & (1 << 2)) == (1 << 2)){ // bit is already set
			if(!value) // need to reset 
				f.status = (f.status & (~(1 << 2)));
		}
		else{
			if(value) // need to set
				f.status = f.status | (1 << 2);
		}
		
	}
	
	boolean isMarked(FlashCard f){
		
		if((f.status & (1 << 4)) == (1 << 4))
			return true;
		else
			return false;
		
	}
	
	
	void setMarked(FlashCard f, boolean value){
	
		if((f.status & (1 << 4)) == (1 << 4)){ // bit is already set
			if(!value) // need to reset 
				f.status = (f.status & (~(1 << 4)));
		}
		else{
			if(value) // need to set
				f.status = f.status | (1 << 4);
		}
	
	}
	
	/**
	 * Stores the size minus 12 in six bits, clamped to 0..63, so sizes 12 to 75 survive. For
	 * example, 20 is stored as 8 << 5 = 256 and getQuestionFontSize returns 8 + 12 = 20, while 10
	 * is read back as 12.
	 */
	void setQuestionFontSize(FlashCard f, int fs){
		
		fs = fs - 12; // offset
		if(fs < 0)
			fs = 0;

		if(fs > 63)
			fs = 63;
		
		fs = fs << 5;
		f.status = f.status & (~(63 << 5));
		f.status = f.status | fs;
		
	}
	

	/**
	 * Same encoding in bits 11-16. For example, a size of 90 is clamped to 63 and reads back as
	 * 75.
	 */
	void setAnswerFontSize(FlashCard f, int fs){
		
		fs = fs - 12; // offset
		if(fs < 0)
			fs = 0;

		if(fs > 63)
			fs = 63;
		
		fs = fs << 11;
		f.status = f.status & (~(63 << 11));
		f.status = f.status | fs;

	}
	
	int getQuestionFontSize(FlashCard f){
		
		return ((f.status >> 5) & 63) + 12;
		
	}

	int getAnswerFontSize(FlashCard f){
		
		return ((f.status >> 11) & 63) + 12;
		
	}
	
	public void windowActivated (WindowEvent e){}
	
	public void windowClosed (WindowEvent e){}

	/**
	 * Preferences are stored first, even when the close is then cancelled. An unchanged deck exits
	 * at once; otherwise Yes saves, through the dialog when the deck is untitled, and the program
	 * then exits.
	 */
	public void windowClosing (WindowEvent e){
		
		putPreferences();
		
		if(!isChanged){
			dispose();
			System.exit(0);
			return;
		}
		
		int rc = 
			JOptionPane.showConfirmDialog(
				null, "Save current file?", 
				"FlashCards", JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		
        switch(rc)
        {
          // Yes saves, No exits without saving, Cancel keeps the window open. Dismissing the
          // dialog returns CLOSED_OPTION, matches no case, and exits.
          case JOptionPane.YES_OPTION: 
            if(!currentPath.equals("Untitled"))
                saveBinary(currentPath);
            else
                openFileDialog(FileDialogEnum.SAVE);
            break;

          case JOptionPane.NO_OPTION: break;   
          case JOptionPane.CANCEL_OPTION: return;
        }
        
        this.dispose();
        System.exit(0);
    
	}
	
	public void windowDeactivated (WindowEvent e){}
	
	public void windowDeiconified (WindowEvent e){}
	
	public void windowIconified (WindowEvent e){}
	
	public void windowOpened (WindowEvent e){}

	/**
	 * Sorts the deck in place by question text (key 0) or answer text (key 1) with
	 * String.compareTo. That comparison is case-sensitive, so uppercase letters sort before
	 * lowercase. Card IDs and bits move with their cards.
	 */
	public void sortCards(int sortKey){
		
		if(mainFlashCardsSet == null)
			return;
		
		if(mainFlashCardsSet.size() == 0)
			return;

		if(mainFlashCardsSet.size() == 1)
			return;
		
		Collections.sort(mainFlashCardsSet, new cFlashCardComparator(sortKey));

	}

	/**
	 * Raw Comparator for FlashCard pairs. Any other key, or arguments that are not cards, compare
	 * as equal, and because Collections.sort is stable such a sort leaves the order unchanged.
	 */
	class cFlashCardComparator implements Comparator{
		
		int sortKey = 0;
		
		cFlashCardComparator(int sortKey){
			
			this.sortKey = sortKey;
			
		}

		public int compare(Object o1, Object o2){
			
			if(o1 instanceof FlashCard &&
			o2 instanceof FlashCard	){
				
				FlashCard f1 = (FlashCard) o1;
				FlashCard f2 = (FlashCard) o2;
				
				if(sortKey == 0)
					return f1.question.text.compareTo(f2.question.text);
				else if(sortKey == 1)
					return f1.answer.text.compareTo(f2.answer.text); 
					
			}

			return 0;
		}

		public boolean equals(Object o){
		
			return true;
		}
	
	}
	
	/**
	 * Lists each answered card from questionsAsked with its current correct bit, then the correct
	 * count and the test's total. The verdict is read from the card's bit, not stored in Question.
	 */
	class cResultsFrame extends JFrame{
      
		TextArea textListQuestions = new TextArea();
		
        cResultsFrame(){

            setTitle("Test Results:");
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setSize(new Dimension(500, 500));
            setResizable(false);
            setLocationRelativeTo(null);

            String list = "";

            for(Question q: questionsAsked){
            	
            	FlashCard f = q.fc;
            	int questionNumber = f.absoluteIndex;
            
            	list += "Flashcard #" + questionNumber + " was answered ";
            	
            	if(getCorrect(f))
            		list += "correctly";
            	else
            		list += "incorrectly ";
            	
            	list += "\n";
            }

            list += "\nAnswered correctly: " + correctQuestions;
            list += "\nTotal questions asked: " + totalQuestions;

            textListQuestions.setText(list);
            textListQuestions.setFont(new Font("Monospaced", Font.PLAIN, 14));
            getContentPane().add(textListQuestions);
            pack();
        }
            
    }
	
    /**
     * Builds the test code from four boxes: Only incorrect adds 1, Only not asked 2, Only marked 4
     * and Start anew 8. Ticking Start anew clears the other three, and ticking Only incorrect or
     * Only not asked clears Start anew. Only marked can combine with Start anew to give 12.
     */
    class cTestOptionsFrame extends JFrame implements ActionListener{
      
    	JCheckBox checkOnlyNotAsked = new JCheckBox("Only not asked");
    	JCheckBox checkOnlyIncorrect = new JCheckBox("Only incorrect");
    	JCheckBox checkOnlyMarked = new JCheckBox("Only marked");
        JCheckBox checkReset = new JCheckBox("Start anew");

        Container contentPane;
        JPanel mainPanel = new JPanel();
        JButton btnOk = new JButton("Ok");

        cTestOptionsFrame(){

            setTitle("Testing Options");
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            
            checkOnlyNotAsked.setAlignmentX(0.5f);
            checkOnlyIncorrect.setAlignmentX(0.5f);
            checkOnlyMarked.setAlignmentX(0.5f);
            checkReset.setAlignmentX(0.5f);
            btnOk.setAlignmentX(0.5f);

            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.add(checkOnlyNotAsked);
            mainPanel.add(checkOnlyIncorrect);
            mainPanel.add(checkOnlyMarked);
            mainPanel.add(checkReset);
            
            mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            mainPanel.add(btnOk);

            mainPanel.setBorder(compound);

            contentPane = getContentPane();
            contentPane.add(mainPanel);

            btnOk.addActionListener(this);
            checkReset.addActionListener(this);
            checkOnlyNotAsked.addActionListener(this);
            checkOnlyMarked.addActionListener(this);
            checkOnlyIncorrect.addActionListener(this);
            
            setResizable(false);
            setLocationRelativeTo(null);
            pack();
            setVisible(true);

            // Only not asked is ticked after the window shows, so pressing Ok straight away
            // resumes with code 2.
            checkOnlyNotAsked.setSelected(true);

        }
            
        public void actionPerformed(ActionEvent e){
        	
        	if(e.getSource() == btnOk){
        		
        		int code = 0;
        		
        		if(checkOnlyIncorrect.isSelected()){
        			code |= 1;
        			checkReset.setSelected(false);
        		}

        		if(checkOnlyNotAsked.isSelected())
        			code |= 2;

        		if(checkOnlyMarked.isSelected())
        			code |= 4;

        		if(checkReset.isSelected())
        			code |= 8;
        		
        		startUniversalTest(code);
        		dispose();
        		
        	}
        	
        	if(e.getSource() == checkReset){
        		checkOnlyIncorrect.setSelected(false);
        		checkOnlyNotAsked.setSelected(false);
        		checkOnlyMarked.setSelected(false);

        	}
        	
        	if(e.getSource() == checkOnlyIncorrect){
        		checkReset.setSelected(false);

        	}

        	if(e.getSource() == checkOnlyMarked){
        		
        	}

        	if(e.getSource() == checkOnlyNotAsked){
        		
        		checkReset.setSelected(false);

        	}
        	
        }
        
    }
  
    /**
     * Lists every card's ID with counter / numTimesAsked as its grade. A card never asked gives
     * 0/0, which prints as NaN.
     */
    class cCardsFrame extends JFrame{
        
      TextArea textListQuestions = new TextArea();

      cCardsFrame(){
      
          setTitle("List of Cards");
          setDefaultCloseOperation(DISPOSE_ON_CLOSE);
          setLocationRelativeTo(null);
          setSize(new Dimension(500,500));

          StringBuffer list = new StringBuffer("");  
         
          for(FlashCard f: mainFlashCardsSet){
          	
          	list.append(
          		String.format(
          			"Card ID, %1$04d, cumulative grade %2$04.2f\n", 
          			f.absoluteIndex, (double)f.counter/f.numTimesAsked));
          }

          textListQuestions.setText(list.toString());
          textListQuestions.setFont(new Font("Monospaced", Font.PLAIN, 14));
          getContentPane().add(textListQuestions);
          show();
      
      }
          
    }

    /**
     * A single editor for the deck's notes. The text is pulled from notes on activation and pushed
     * back on deactivation, iconify and close. Each push refreshes the status line, so the change
     * marker follows edits to the notes.
     */
    class cNotesFrame extends JFrame implements WindowListener{

      TextArea textNotes = new TextArea();

      cNotesFrame(){

          setTitle("Notes");
          setDefaultCloseOperation(HIDE_ON_CLOSE);
          setLocationRelativeTo(null);
          setSize(new Dimension(500,500));
          textNotes.setFont(new Font("Monospaced", Font.PLAIN, 14));
          textNotes.setText(notes);
          getContentPane().add(textNotes);
          addWindowListener(this);

      }
          
      public void windowActivated (WindowEvent e){
    	  textNotes.setText(notes);
      }
      
      public void windowClosed (WindowEvent e){
    	  
      }
      
      public void windowClosing (WindowEvent e){
        notes = textNotes.getText();
        updateStatusLine();
      }
      
      public void windowDeactivated (WindowEvent e){
        notes = textNotes.getText();
        updateStatusLine();
      }
      
      public void windowDeiconified (WindowEvent e){}
      
      public void windowIconified (WindowEvent e){
        notes = textNotes.getText();
        updateStatusLine();
      }
      
      public void windowOpened (WindowEvent e){}

    }
  
    /**
     * Scrap paper for working during a test. The window shows scrap on activation and stores its
     * text back when it is left. Because stopTesting and makeNewQuestion empty scrap, the window
     * comes up blank for each new question. Escape hides it.
     */
    class cScrapFrame extends JFrame implements WindowListener{

      TextArea textScrap = new TextArea("", 50, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);

      cScrapFrame(){

          setTitle("Scrap Paper");
          setDefaultCloseOperation(HIDE_ON_CLOSE);
          setLocationRelativeTo(null);
          setSize(new Dimension(500,500));
          textScrap.setFont(new Font("Monospaced", Font.PLAIN, 14));
          textScrap.setText(scrap);
          getContentPane().add(textScrap);
          addWindowListener(this);
          
          KeyListener scrapKeyListener = new KeyListener(){

        	  public void keyReleased(KeyEvent e){
        		  if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
        			  hide();

        	  }
        		  
        	  public void keyPressed(KeyEvent e){
        	  }

        	  public void keyTyped(KeyEvent e){
        	  }
        	 
          };

          textScrap.addKeyListener(scrapKeyListener);

      }
          
      public void windowActivated (WindowEvent e){
    	  textScrap.setText(scrap);
      }
      
      public void windowClosed (WindowEvent e){}
      
      public void windowClosing (WindowEvent e){
        scrap = textScrap.getText();
      }
      
      public void windowDeactivated (WindowEvent e){
        scrap = textScrap.getText();
      }
      
      public void windowDeiconified (WindowEvent e){}
      
      public void windowIconified (WindowEvent e){
        scrap = textScrap.getText();
      }
      
      public void windowOpened (WindowEvent e){}
      
    }
    
    /**
     * Case-insensitive substring search over the question text, the answer text and both image
     * names. Searching the same string again returns the next match, and after the last match the
     * queue is refilled so the cycle starts over. A new string restarts from the first match, and
     * null comes back only when nothing matches.
     */
    class SearchFactory{
    	
    	String searchString = "";
    	Queue<FlashCard> searchQueue = new LinkedList<FlashCard>();
    	
    	FlashCard search(String str){
    		
    		if(str == null)
    			return null;
    		
    		if(!str.equals(searchString)){
    			
    			searchString = str;
    			populateQueue();
    		
    		}
    		else
    			if(searchQueue.size() == 0)
        			populateQueue();
    		
    		return searchQueue.poll();
    				
    	}
    	
    	private void populateQueue(){
    		
    		searchQueue.clear();
    		
    		for(FlashCard f: mainFlashCardsSet){
    		
    			// continue after a hit keeps a card from being queued twice when several of its
    			// fields match.
    			if(f.question.text.toUpperCase().
    			indexOf(searchString.toUpperCase())  != -1){
    				
    				searchQueue.add(f);
    				continue;
    			}
    			
    			if(f.answer.text.toUpperCase().
    			indexOf(searchString.toUpperCase())  != -1){

    				searchQueue.add(f);
    				continue;
    			}

    			if(f.question.imagePath.toUpperCase().
    			indexOf(searchString.toUpperCase())  != -1){
    				
    				searchQueue.add(f);
    				continue;
    			}

    			if(f.answer.imagePath.toUpperCase().
    			indexOf(searchString.toUpperCase())  != -1){
    				
    				searchQueue.add(f);
    				continue;
    			}
    		}
    	}
    	
    }
    
    /**
     * Refreshes the look of the split pane on every resize of the frame, including the synthetic
     * resize the constructor sends.
     */
    class CmpAdapter extends ComponentAdapter{
        
        public void componentResized(ComponentEvent e){
            mainSplitPane.updateUI();
        }
    
    }
    

}
