/*
 * A modal dialog collects a user ID, password, host name, proxy host and port, and a debug flag.
 * Accepted values live in static fields, so they outlive each dialog instance. The constructor
 * seeds the widgets from those statics, lays them out, and routes a window close through cancel.
 * Login validates the entries, copies them into the statics and sets attemptLogin. Cancel clears
 * attemptLogin and restores the widgets from the statics, so rejected edits vanish. Because the
 * dialog is modal, display blocks until it is hidden, and callers then read the outcome through
 * the static getters.
 */
package org.zenvavio.hubnet.calculator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.zenvavio.awt.RowLayout;
import org.zenvavio.awt.Utils;
import org.zenvavio.hubnet.HubNetManager;
import org.zenvavio.swing.OptionDialog;
import org.zenvavio.swing.TextField;
import org.zenvavio.window.GUIWorkspace;
import org.zenvavio.workspace.Workspace;

class HubNetProperties
    extends JDialog
    implements ActionListener
{
	/**
	 * Set by the constructor only after initComponents has reset it to null; showError needs it to
	 * find the owner frame.
	 */
	private Workspace workspace;
	private static final String NAME = "TI-Navigator Login";

	private JCheckBox debugCheckbox;
	private JButton cancelButton, loginButton;
	private TextField userIdField;
	private JPasswordField passwordField;
	private TextField hostNameField;
	private TextField proxyHostField;
	private TextField proxyPortField;
	/**
	 * Holds the port parsed by validProxyPortNum until setInternalVars copies it, so proxyPort
	 * changes only when every check passes.
	 */
	private int tempProxyPort;

	// these variables are static so the values will stay even after closing the dialog box
	private static String userId = "";
	private static String password = "";
	private static String hostName = "www.tischool.net";
	private static String proxyHost = "";
	private static int proxyPort = 80;
	/**
	 * attemptLogin is true only after a Login that passed validation; cancelledLastTime starts
	 * true, so the state reads as cancelled before any login, and outside code can set it through
	 * the setter below.
	 */
	private static boolean attemptLogin = false;
	private static boolean cancelledLastTime = true;

	/**
	 * Re-reads the global debug flag because it may have changed since construction; because the
	 * dialog is modal, setVisible returns only after Login or Cancel hides it.
	 */
	strictfp void display() {
		debugCheckbox.setSelected( HubNetManager.DEBUG );
		setVisible( true );
	}

	strictfp Workspace workspace() { return workspace; }
	static strictfp String userId() { return userId; }
	static strictfp String password() { return password; }
	static strictfp String hostName() { return hostName; }
	static strictfp String proxyHost() { return proxyHost; }
	static strictfp int proxyPort() { return proxyPort; }
	static strictfp boolean attemptLogin() { return attemptLogin; }
	static strictfp boolean cancelledLastTime() { return cancelledLastTime; }
	static strictfp void cancelledLastTime( boolean cancelled ) { cancelledLastTime = cancelled; }

	// lays out the calculator settings panel above the Cancel/Login buttons
	private final strictfp void addWidgets() {
		BorderLayout border = new BorderLayout( 5, 5 );
		getContentPane().setLayout( border );

		JPanel hubNetPropertiesContainer = new JPanel();
		GridBagLayout hubNetGridbag = new GridBagLayout();
		GridBagConstraints hubNetConstraints = getConstraints();
		hubNetPropertiesContainer.setLayout( hubNetGridbag );

		// Add the non-common (ie calculator-specific) settings
		hubNetConstraints.gridy = 0;
		hubNetConstraints.gridx = 0;

		JPanel calcPropertiesContainer = addCalcWidgets();
		hubNetGridbag.setConstraints( calcPropertiesContainer, hubNetConstraints );
		hubNetPropertiesContainer.add( calcPropertiesContainer );

		getContentPane().add( hubNetPropertiesContainer, BorderLayout.CENTER );
		JPanel buttonContainer = new JPanel();
		buttonContainer.setLayout( new RowLayout( 10, 1, 0.5f ) );
		buttonContainer.add( cancelButton );
		buttonContainer.add( loginButton );
		getContentPane().add( buttonContainer, BorderLayout.SOUTH );

		loginButton.addActionListener( this );
		cancelButton.addActionListener( this );

		getRootPane().setDefaultButton( loginButton );

		repaint();
	}

	/**
	 * A new object on each call lets the outer and inner grids move gridx and gridy independently.
	 */
	strictfp GridBagConstraints getConstraints() {
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets( 3, 3, 3, 3 );
		return c;
	}

	// add the settings to the calc panel
	private final strictfp JPanel addCalcWidgets() {
		JPanel p = new JPanel();
		GridBagLayout calcGridbag = new GridBagLayout();
		GridBagConstraints calcConstraints = getConstraints();
		p.setLayout( calcGridbag );

		// force the labels to be at west of the panels
		JPanel[] calcContainers = new JPanel[ 6 ];
		for ( int i = 0; i < calcContainers.length; i++ ) {
			calcContainers[ i ] = new JPanel();
			calcContainers[ i ].setLayout( new BorderLayout( 5, 0 ) );
		}

		// Row 0 holds user ID and password, row 1 holds host, proxy host and proxy port, row 2
		// holds the debug box; reusing one constraints object is fine because
		// GridBagLayout.setConstraints stores a copy.
		calcConstraints.gridy = 0;
		calcConstraints.gridx = 0;
		calcContainers[ 0 ].add( new JLabel( "User ID" ), BorderLayout.WEST );
		calcContainers[ 0 ].add( userIdField, BorderLayout.CENTER );
		calcGridbag.setConstraints( calcContainers[ 0 ], calcConstraints );
		p.add( calcContainers[ 0 ] );

		calcConstraints.gridx++;
		calcContainers[ 1 ].add( new JLabel( "Password" ), BorderLayout.WEST );
		calcContainers[ 1 ].add( passwordField, BorderLayout.CENTER );
		calcGridbag.setConstraints( calcContainers[ 1 ], calcConstraints );
		p.add( calcContainers[ 1 ] );

		calcConstraints.gridy++;
		calcConstraints.gridx = 0;
		calcContainers[ 2 ].add( new JLabel( "Host Name" ), BorderLayout.WEST );
		calcContainers[ 2 ].add( hostNameField, BorderLayout.CENTER );
		calcGridbag.setConstraints( calcContainers[ 2 ], calcConstraints );
		p.add( calcContainers[ 2 ] );

		calcConstraints.gridx++;
		calcContainers[ 3 ].add( new JLabel( "Web Proxy Host Name" ), BorderLayout.WEST );
		calcContainers[ 3 ].add( proxyHostField, BorderLayout.CENTER );
		calcGridbag.setConstraints( calcContainers[ 3 ], calcConstraints );
		p.add( calcContainers[ 3 ] );

		calcConstraints.gridx++;
		calcContainers[ 4 ].add( new JLabel( "Web Proxy Port #" ), BorderLayout.WEST );
		calcContainers[ 4 ].add( proxyPortField, BorderLayout.CENTER );
		calcGridbag.setConstraints( calcContainers[ 4 ], calcConstraints );
		p.add( calcContainers[ 4 ] );

		calcConstraints.gridy++;
		calcConstraints.gridx = 0;
		calcGridbag.setConstraints( debugCheckbox, calcConstraints );
		p.add( debugCheckbox );

		return p;
	}

	/**
	 * When validation fails the dialog stays open and validEntries has already shown the error; on
	 * success the statics are written before the dialog hides, so the blocked display call sees
	 * the new values.
	 */
	public strictfp void actionPerformed( ActionEvent e ) {
		if ( e.getSource().equals( loginButton ) ) {
			if ( validEntries() ) {
				setInternalVars();
				attemptLogin = true;
				cancelledLastTime = false;
				setVisible( false );
			}
		} else if ( e.getSource().equals( cancelButton ) ) {
			cancel();
		}
	}

	/**
	 * Also reached by the window close listener; widgets are reset after hiding so a reopened
	 * dialog shows the last accepted values, not the discarded edits.
	 */
	final strictfp void cancel() {
		attemptLogin = false;
		cancelledLastTime = true;
		setVisible( false );
		resetWidgetValues();
	}

	// checks that the host name and user ID were not left blank, and that the proxy port is a valid number
	private final strictfp boolean validEntries() {
		boolean valid = false;
		// The && chain stops at the first failure, so only one error is shown; for example, port
		// "8o" with an empty user ID reports only the port.
		if ( validProxyPortNum()
			&& nonEmptyTextFieldValue( hostNameField, "Host Name", "Calculator" )
			&& nonEmptyTextFieldValue( userIdField, "User ID", "Calculator" ) ) {
			valid = true;
		}
		return valid;
	}

	// the port must be an int. otherwise, an error is given
	private final strictfp boolean validProxyPortNum() {
		try {
			// Only int parsing is checked, with no range test: "8080" passes, while a blank field
			// or "80a" shows the error.
			tempProxyPort = Integer.parseInt( proxyPortField.getText() );
			return true;
		} catch ( NumberFormatException ex ) {
			showError( "Invalid value for the Proxy Port Number" );
		}
		return false;
	}

	private final strictfp boolean nonEmptyTextFieldValue( TextField field, String fieldName, String hubNetType ) {
		// Compares against the exact empty string, so a field holding only spaces counts as
		// filled.
		if ( field.getText().equals( "" ) ) {
			showError( "You must have some " + fieldName + " given to use " + hubNetType + " HubNet." );
			return false;
		}
		return true;
	}

    private final strictfp void showError(final String errorMessage) {
        String[] options = { "OK" };
        // The cast holds because the constructor only takes a GUIWorkspace.
        OptionDialog.show( ((GUIWorkspace) workspace).getFrame(),
                "Invalid Entry", errorMessage, options );
    }

	// stores the entered values in the static fields so they remain when the user closes the
	// dialog window and then re-opens it
	private final strictfp void setInternalVars() {
		// Writes the shared debug flag, so the choice applies beyond this dialog.
		HubNetManager.DEBUG = debugCheckbox.isSelected();
		userId = userIdField.getText();
		// Turns the password field's char array into the stored String.
		password = String.valueOf( passwordField.getPassword() );
		hostName = hostNameField.getText();
		proxyHost = proxyHostField.getText();
		proxyPort = tempProxyPort;
	}

	/**
	 * Reverse of setInternalVars; pushes the stored statics back into every widget.
	 */
	private final strictfp void resetWidgetValues() {
		debugCheckbox.setSelected( HubNetManager.DEBUG );
		userIdField.setText( userId );
		passwordField.setText( password );
		hostNameField.setText( hostName );
		proxyHostField.setText( proxyHost );
		proxyPortField.setText( String.valueOf( proxyPort ) );
	}

	public strictfp String toString() {
		// The password is never included; with user "ann", host "h", no proxy and port 80 this
		// gives the title then ":ann h 80", and a proxy "p" gives ":ann h p 80".
		return NAME + ":" + userId + " " + hostName + (proxyHost.equals( "" ) ? "" : " " + proxyHost) + " " + proxyPort;
	}

	/**
	 * Every widget starts from the current statics; the numbers are text column widths.
	 */
	private final strictfp void initComponents() {
		workspace = null;
		debugCheckbox = new JCheckBox( "Debug", HubNetManager.DEBUG );
		cancelButton = new JButton( "Cancel" );
		loginButton = new JButton( "Login" );
		userIdField = new TextField( userId, 10 );
		passwordField = new JPasswordField( password, 10 );
		hostNameField = new TextField( hostName, 18 );
		proxyHostField = new TextField( proxyHost, 13 );
		proxyPortField = new TextField( String.valueOf( proxyPort ), 3 );
		tempProxyPort = proxyPort;
	}

	/**
	 * initComponents must run before addWidgets, which adds the created fields; workspace is
	 * assigned afterwards because initComponents sets it to null.
	 */
	HubNetProperties(GUIWorkspace workspace) {
		super( workspace.getFrame(), NAME, true );
		initComponents();
		setResizable( false );
		// Closing does nothing by itself; the listener below sends it through cancel so the state
		// is the same as pressing Cancel.
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

		addWindowListener( new WindowAdapter() {
			public final void windowClosing( WindowEvent e ) {
				cancel();
			}
		} );

		this.workspace = workspace;
		addWidgets();
		pack();
		Utils.center( this, workspace.getFrame() );
	}
}
