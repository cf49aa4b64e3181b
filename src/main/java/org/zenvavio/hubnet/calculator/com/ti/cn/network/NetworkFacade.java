/*
 * Wraps a NetworkInterface built from the given settings plus a Session created at login. Every
 * data call checks that a session exists, builds a parameter Hashtable and posts it through the
 * session to a fixed URI. getData decodes the reply via Variable, putData encodes via Variable,
 * and the activity and component calls return the raw content. getClassData parses comma-separated
 * rows into Hashtables keyed by the public constants and remembers the last row ID, so a later
 * call passing null asks only for newer rows. The get methods turn a NoNetworkDataException from
 * the post into a null result, while putData and getClassData let it propagate.
 */
package org.zenvavio.hubnet.calculator.com.ti.cn.network;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

// The API to the TI-Net/TI-CN network layer
public class NetworkFacade {
	// for use with getClassData
	public static final String ROW_ID = "Row ID";
	public static final String TIMESTAMP = "Timestamp";
	public static final String FIRST_NAME = "First Name";
	public static final String LAST_NAME = "Last Name";
	public static final String VARIABLE_NAME = "Variable Name";
	public static final String VARIABLE_STRING_VALUE = "Variable String Value";
	public static final String USER_ID = "User ID";

	// TI-CN Web URIs
	private final String CLASS_DATA_URI = "/TISchoolNet/ClassData";
	private final String GET_DATA_URI = "/TISchoolNet/DownloadData";
	private final String GET_ACTIVITY_URI = "/TISchoolNet/DownloadActivity";
	private final String GET_COMPONENT_URI = "/TISchoolNet/DownloadComponent";
	private final String PUT_DATA_URI = "/TISchoolNet/UploadData";

	// TI-CN Web Parameters
	private final String DATA_ITEM_NAME = "DataItemName";
	private final String DATA_ITEM_TYPE = "DataItemType";
	private final String DATA_ITEM_VALUE = "DataItemValue";
	private final String DATA_ITEM_AGENT = "DataItemAgent";
	private final String DATA_ITEM_USER = "DataItemUser";
	private final String DATA_ITEM_COMMAND = "DataItemCommand";
	private final String LAST_DATA_RECEIVED = "LastDataReceived";
	private final String ACTIVITY_ID = "APN";
	private final String ACTIVITY_VERSION = "AVN";
	private final String COMPONENT_ID = "CDD";
	private final String COMPONENT_VERSION = "CDDVN";

	// TI-CN Web DataItemAgent
	private final String WEB_AGENT = "Web";

	// current class data packet's row id
	private String m_lastDataReceived = "-1";
	/**
	 * Null means logged out; verifyLoginStatus relies on this.
	 */
	private Session m_session;
	private NetworkInterface m_networkInterface;

	public NetworkFacade(NetworkSettings ns) {
		m_session = null;
		m_networkInterface = new NetworkInterface(ns);
	}

	public strictfp NetworkSettings getNetworkSettings() {
		return m_networkInterface.getNetworkSettings();
	}

	public strictfp void login(String userName, String password) throws NetworkException, IOException {
		// Replaces any earlier session; if the Session constructor throws, the assignment never
		// happens and the old session stays.
		m_session = new Session(m_networkInterface, userName, password);
	}

	public strictfp void logoff() throws NetworkException {
		// Only drops the local session; no request is sent.
		m_session = null;
	}

	// get data based on the var's name from the default archive in the server
	public strictfp Object getData(String varName, int varType, String command, User user) throws NetworkException, IOException {
		try {
			verifyLoginStatus();

			Hashtable parameters = new Hashtable();
			parameters.put(DATA_ITEM_NAME, varName);
			// The type goes out as a decimal string, and the same int drives decoding of the
			// reply.
			parameters.put(DATA_ITEM_TYPE, Integer.toString(varType));
			parameters.put(DATA_ITEM_AGENT, WEB_AGENT);
			// Optional parameters are left out entirely when null, not sent empty.
			if (command != null)
				parameters.put(DATA_ITEM_COMMAND, command);
			if (user != null)
				parameters.put(DATA_ITEM_USER, user.toString());

			NetworkResponse nr = m_session.doHTTPPost(GET_DATA_URI, parameters);
			return Variable.decode(nr.getContent(), varType, command);
		} catch (NoNetworkDataException e) {
			return null;
		}
	}

	// get data from the default activity
	public strictfp Object getActivity() throws NetworkException, IOException {
		try {
			// Null id and version send no activity parameters at all.
			return getActivity(null, null);
		} catch (NoNetworkDataException e) {
			return null;
		}
	}

	// get data from the activity id and version specified
	public strictfp Object getActivity(String id, String version) throws NetworkException, IOException {
		try {
			verifyLoginStatus();

			Hashtable parameters = new Hashtable();
			if (id != null)
				parameters.put(ACTIVITY_ID, id);
			if (version != null)
				parameters.put(ACTIVITY_VERSION, version);

			NetworkResponse nr = m_session.doHTTPPost(GET_ACTIVITY_URI, parameters);
			return nr.getContent();
		} catch (NoNetworkDataException e) {
			return null;
		}
	}

	// get data from the component id and version specified
	public strictfp Object getComponent(String id, String version) throws NetworkException, IOException {
		try {
			verifyLoginStatus();

			Hashtable parameters = new Hashtable();
			if (id != null)
				parameters.put(COMPONENT_ID, id);
			if (version != null)
				parameters.put(COMPONENT_VERSION, version);

			NetworkResponse nr = m_session.doHTTPPost(GET_COMPONENT_URI, parameters);
			return nr.getContent();
		} catch (NoNetworkDataException e) {
			return null;
		}
	}

	// put data based on the var's name in the default activity
	public strictfp void putData(String varName, Object value) throws NetworkException, IOException {
		// Infers the wire type from the value so callers need not pass it.
		putData(varName, Variable.getType(value), value);
	}

	protected strictfp void putData(String varName, int varType, Object value) throws NetworkException, IOException {
		verifyLoginStatus();

		Hashtable parameters = new Hashtable();
		parameters.put(DATA_ITEM_NAME, varName);
		parameters.put(DATA_ITEM_TYPE, Integer.toString(varType));
		parameters.put(DATA_ITEM_VALUE, Variable.encode(value, varType));
		parameters.put(DATA_ITEM_AGENT, WEB_AGENT);

		m_session.doHTTPPost(PUT_DATA_URI, parameters);
	}

	// get all of the class data latest values of the varName and any other information about them
	// to get only new data values, pass a null value to the function
	public strictfp Vector getClassData(String varName, String lastDataReceived)
		throws NetworkException, IOException
	{
		verifyLoginStatus();

		Hashtable parameters = new Hashtable();
		parameters.put(DATA_ITEM_NAME, varName);
		// A null argument falls back to the stored row ID, making repeated calls incremental.
		parameters.put(LAST_DATA_RECEIVED, lastDataReceived == null ? m_lastDataReceived : lastDataReceived);
		parameters.put(DATA_ITEM_AGENT, WEB_AGENT);

		NetworkResponse nr = m_session.doHTTPPost(CLASS_DATA_URI, parameters);

		// first token is the row id
		Vector v = new Vector();
		// Rows are newline-separated, and StringTokenizer skips empty lines.
		StringTokenizer st = new StringTokenizer(nr.getContent(), "\n");
		while (st.hasMoreElements()) {
			String line = (String) st.nextElement();
			Hashtable h = new Hashtable();
			// A limit of -1 keeps trailing empty fields, so an empty last field still appears in
			// the array.
			String[] fields = line.split(",", -1);
			// The assignment inside put advances the stored ID row by row, so after the loop it
			// holds the last row's ID.
			h.put(ROW_ID, m_lastDataReceived = fields[0]);
			h.put(TIMESTAMP, fields[1]);
			h.put(FIRST_NAME, fields[2]);
			h.put(LAST_NAME, fields[3]);
			h.put(VARIABLE_NAME, fields[4]);
			// The value may itself contain commas, so fields from index 5 on are rejoined and
			// split at the last comma: "12,t,Ann,Lee,x,1,2,3,u7" gives value "1,2,3" and user
			// "u7".
			StringBuffer restsb = new StringBuffer();
			boolean first = true;
			for (int i = 5; i < fields.length; i++) {
				if (!first)
					restsb.append(",");
				restsb.append(fields[i]);
				first = false;
			}
			String rest = restsb.toString();
			int lastComma = rest.lastIndexOf(",");
			h.put(VARIABLE_STRING_VALUE, rest.substring(0, lastComma));
			h.put(USER_ID, rest.substring(lastComma + 1));

			v.addElement(h);
		}

		return v;
	}

	// throw an exception if the user is not logged in
	protected strictfp void verifyLoginStatus() throws NetworkException {
		if (m_session == null)
			throw new LoginNecessaryException("Not Logged In");
	}

	public strictfp String getVersion() {
		return "0.1.1";
	}
}
