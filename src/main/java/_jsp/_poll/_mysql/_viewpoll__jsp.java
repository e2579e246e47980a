/*
 * Renders the results page for one poll. It reads the Pollid request parameter and loads that
 * poll's row from the POLL table over JDBC. It then counts the pollresults rows for each of up to
 * five non-empty choices and writes an HTML table showing, for each choice, its count, the total,
 * a bar width and a percentage. convert2pix and convert2percent derive the bar width and
 * percentage from a count and the total, toUnicode re-decodes the text columns, and escapeHtml
 * escapes text before output. init records the page file as a dependency and builds the line map,
 * destroy marks the page dead, and _caucho_isModified uses both to report whether the page must be
 * reloaded.
 */
package _jsp._poll._mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class _viewpoll__jsp extends com.caucho.jsp.JavaPage
{
  /**
   * Set only by destroy; once true, _caucho_isModified reports the page as modified.
   */
  private boolean _caucho_isDead;
  /**
   * Built in init and returned by _caucho_getLineMap; it is null until init runs.
   */
  private com.caucho.java.LineMap _caucho_lineMap;

  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    // Passing true creates a session when the request has none.
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    getServletConfig();

    response.setContentType("text/html; charset=MS950");
    // The request encoding is set before the first getParameter call, so Pollid is decoded as
    // MS950; setting it after parameters were read would have no effect on them.
    request.setCharacterEncoding("ms950");

    try {
      out.write(_caucho_text_0, 0, _caucho_text_0.length);

	String Pollid = request.getParameter ("Pollid");

	Connection connection = null;
	PreparedStatement statement;
	ResultSet queryResult;
	final String ConnectionURL =
		"jdbc:mysql://localhost:3306/poll?user=root&password="+System.getProperty("mysql.password")+"&useUnicode=true&characterEncoding=MS950";
	final String driver = "com.mysql.jdbc.Driver";

try {
	// load the driver class
	Class.forName(driver);

	// Connect to the database
	connection=DriverManager.getConnection ( ConnectionURL );

	statement = connection.prepareStatement( "SELECT * FROM POLL WHERE pollid=?" );
	statement.setString(1, Pollid);

	queryResult =
		statement.executeQuery( );

	// Sized six so that indexes 1 to 5 line up with columns choice1 to choice5; index 0 stays
	// unused.
	String choice[]= new String[6];
	String votes[]= new String[6];
	int i;
	int SumofVotes = 0;
	ResultSet rst;

	// if there is a result...
	if ( queryResult.next( ) ) {

		// get the votes for each response
		for ( i = 1; i <= 5; i++ ) {
			// toUnicode turns a null or empty column into null, so that choice is skipped both
			// when counting and when building the table.
			choice[i] = toUnicode(queryResult.getString ( "choice" + i  ));
			votes[i] = null;

			if (choice[i] != null) {
				// Votes in pollresults store the choice number as pollanswer, so binding i counts
				// the votes for column choice i; each count statement is closed before the next
				// choice is queried.
				PreparedStatement countStatement = connection.prepareStatement (
					"SELECT COUNT(pollanswer) FROM pollresults " +
					"WHERE pollid=? " +
					"AND pollanswer=?");
				countStatement.setString(1, Pollid);
				countStatement.setInt(2, i);
				rst = countStatement.executeQuery ();
				if (rst.next ())
					votes[i] = rst.getString(1);
				countStatement.close();
			}
		}

		// The total across all counted choices is the denominator for bars and percentages; e.g.
		// counts of 3 and 5 with three empty choices give 8.
		for (i = 1; i <= 5; i++)
			if (votes[i] != null)
				SumofVotes += Integer.parseInt (votes[i]);


      out.write(_caucho_text_1, 0, _caucho_text_1.length);
      out.print(escapeHtml(toUnicode(queryResult.getString ( "pollquestion" ))));
      out.write(_caucho_text_2, 0, _caucho_text_2.length);

		for (i = 1; i <= 5; i++)
			if (choice[i] != null) {
				// The count was fetched as a string in the first loop and is parsed again here for
				// output and scaling.
				int result = Integer.parseInt (votes[i]);

      out.write(_caucho_text_3, 0, _caucho_text_3.length);
      out.print(escapeHtml(choice[i]) );
      out.write(_caucho_text_4, 0, _caucho_text_4.length);
      out.print( result  );
      // Printed as count/total, e.g. 3/8.
      out.write('/');
      out.print( SumofVotes  );
      out.write(_caucho_text_5, 0, _caucho_text_5.length);
      // Becomes the width attribute of the bar cell, which sits inside a 500-wide column.
      out.print( convert2pix(SumofVotes, result) );
      out.write(_caucho_text_6, 0, _caucho_text_6.length);
      out.print( convert2percent(SumofVotes, result) );
      out.write(_caucho_text_7, 0, _caucho_text_7.length);
			}

      out.write(_caucho_text_8, 0, _caucho_text_8.length);
	}

	statement.close();
	connection.close();
} catch (SQLException ex) {
	// A database error is written into the page in place of the results; the closing markup below
	// is still written afterwards.
	out.print( ex  );
} finally { try { if (connection != null) connection.close(); } catch (SQLException e) {} }
      out.write(_caucho_text_9, 0, _caucho_text_9.length);
    } catch (Throwable e) {
      // Any other failure, including one raised while writing output, is passed to the page
      // context's error handling.
      pageContext.handlePageException(e);
    } finally {
      // Runs last on every path, so the page context is released even when an exception escaped.
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  /**
   * Dependencies checked by _caucho_isModified; init adds the page file and _caucho_addDepend adds
   * others.
   */
  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend)
  {
    // Each dependency is registered with the parent class and also kept in the local list, so the
    // local reload check sees it.
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Returns true if the page was destroyed, if the runtime's version id differs from the fixed
   * value, or if any dependency in the list reports a change; otherwise false.
   */
  public boolean _caucho_isModified()
  {
    if (_caucho_isDead) return true;
    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;
    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      com.caucho.make.Dependency depend;
      depend = (com.caucho.make.Dependency) _caucho_depends.get(i);

      if (depend.isModified()) {
        return true;
      }
    }
    return false;
  }

  public long _caucho_lastModified()
  {
    // Always 0, so no modification time is reported for the page.
    return 0;
  }

  public com.caucho.java.LineMap _caucho_getLineMap()
  {
    return _caucho_lineMap;
  }

  public void destroy()
  {
      // The flag is set before the parent's destroy, so any later _caucho_isModified call reports
      // the page as modified.
      _caucho_isDead = true;
      super.destroy();
  }

  public void init(com.caucho.java.LineMap lineMap,
                   com.caucho.vfs.Path appDir)
    throws javax.servlet.ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    com.caucho.loader.DynamicClassLoader loader;

    loader = (com.caucho.loader.DynamicClassLoader) getClass().getClassLoader();
    mergePath.addClassPath(loader.getResourcePathSpecificFirst());

    // Each add pairs a line of the page file with a line in this class; _caucho_getLineMap hands
    // this map back.
    _caucho_lineMap = new com.caucho.java.LineMap("_viewpoll__jsp.java", "foo");
    _caucho_lineMap.add("/poll/mysql/viewpoll.jsp", 6, 14);
    _caucho_lineMap.add(46, 67);
    _caucho_lineMap.add(90, 112);
    _caucho_lineMap.add(92, 114);
    _caucho_lineMap.add(98, 121);
    _caucho_lineMap.add(99, 123);
    _caucho_lineMap.add(99, 125);
    _caucho_lineMap.add(103, 127);
    _caucho_lineMap.add(105, 129);
    _caucho_lineMap.add(108, 131);
    _caucho_lineMap.add(113, 136);

    com.caucho.vfs.Depend depend;
    // The page file under the application directory becomes a dependency, so a change to it makes
    // _caucho_isModified return true.
    depend = new com.caucho.vfs.Depend(appDir.lookup("poll/mysql/viewpoll.jsp"), "t2zcybNwxutMXTuD4QL+FA==", false);
    _caucho_depends.add(depend);
  }

  /**
   * The percentage is truncated toward zero: 3 votes of 8 gives 3 * 100.0 / 8 = 37.5, cast to 37,
   * so "37%". Zero votes returns early, which also avoids dividing by a total of 0.
   */
  String convert2percent( int SumVotes, int votes)
  {
	if (votes == 0)
		return ("0%");

	int percent = 0;
	double factor = 100.0;

	percent = (int)(votes * factor / SumVotes);
	return ( percent + "%");
  }

  /**
   * The bar width is scaled to 500 pixels by integer division: 3 of 8 gives 1500 / 8 = 187. It
   * returns 0 for zero votes, so a total of 0 is never divided by.
   */
  int convert2pix(int SumVotes, int votes)
  {
	if (votes == 0)
		return 0;

	int maxWidth = 500;
	return (votes * maxWidth / SumVotes);
  }

  String toUnicode(String originalString)
  {
	// Returning null for missing or empty text lets callers treat such choices as absent.
	if (originalString == null || originalString.length() == 0)
		return null;

	// chars below 256 are kept as single bytes, wider chars as the first two bytes
	// of their platform encoding; the bytes are then decoded with the platform charset
	byte buffer[] = new byte[originalString.length() * 2];
	// The buffer is twice the string length because each char writes at most two bytes; i counts
	// the bytes actually written and bounds the decode.
	int first, last, i = 0, originalsize;
	originalsize = originalString.length();

	for (first = 0, last = 1;  first < originalsize; first = last, last += 1) {
		if (originalString.charAt(first) >= 256) {
			char cvt = originalString.charAt(first);
         		String cvtStr = "" + cvt;

			byte chDoubleData[] = cvtStr.getBytes();
			buffer[i++] = chDoubleData[0];
			buffer[i++] = chDoubleData[1];
		}
		else {
			// A char below 256 becomes one byte holding its value, e.g. 'a' gives 0x61.
			buffer[i++] = (byte) originalString.charAt(first);
		}
	}

	return new String(buffer, 0, i);  // 0 is the beginning offset, i is the end offset.
  }

  /**
   * Replaces the five characters that are special in HTML with entity references, e.g. a<b becomes
   * a&lt;b; null is passed through unchanged.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }



  static final private char _caucho_text_0[] = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gviewpoll.jsp -->\r\n\r\n<html>\r\n<head><title>viewpoll.jsp</title>\r\n\r\n</head>\r\n<body bgcolor=\"#FFCC77\">\r\n<center><font color=\"blue\">\r\n<h2>票選結果-MySQL</h2></font><hr>\r\n".toCharArray();
  static final private char _caucho_text_1[] = "\r\n<big><b><font color=\"blue\">[".toCharArray();
  static final private char _caucho_text_2[] = "]</font></b></big><br>\r\n<table border=\"1\">\r\n".toCharArray();
  static final private char _caucho_text_3[] = "\r\n<tr><td align=left bgcolor=\"yellow\"><font color=\"green\">".toCharArray();
  static final private char _caucho_text_4[] = "</font></td>\r\n   <td bgcolor=\"yellow\"><font color=\"red\">(".toCharArray();
  static final private char _caucho_text_5[] = ")</font></td>\r\n   <td width=500>\r\n   <table border=1 cellspacing=0>\r\n     <tr><td bgcolor=\"#CCFF99\" align=center \r\n             width=".toCharArray();
  static final private char _caucho_text_6[] = ">\r\n     <font color=\"blue\"><b>\r\n     ".toCharArray();
  static final private char _caucho_text_7[] = "</td></tr>\r\n   </table></td>\r\n</tr>\r\n".toCharArray();
  static final private char _caucho_text_8[] = "\r\n</table>\r\n".toCharArray();
  static final private char _caucho_text_9[] = "\r\n<hr>| <a href=\"poll.jsp\">回到票選</a> |\r\n</body>\r\n</html>\r\n".toCharArray();
}
