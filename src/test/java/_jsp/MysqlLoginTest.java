/*
 * Tests registration and sign-in under /login/mysql/ through Browser sessions, checking the page
 * against the mailed message. It also queries the database directly to see that a refused
 * registration leaves no extra open connection. register posts the form and pulls the six-digit
 * password from the success page. Names use System.nanoTime() modulo a million so that each test
 * gets a fresh name.
 */
package _jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class MysqlLoginTest
{
  static final String DIR = "/login/mysql/";

  /** Registers a new user and returns the password the page shows. */
  static String register(Browser browser, String name, String email) throws Exception
  {
    String page = browser.post(DIR + "register.jsp", "Username", name, "Email", email, "Register", "註冊");
    // The password must be exactly six digits; a page without them fails the assertion below
    // before group(1) is read.
    Matcher password = Pattern.compile("密碼: (\\d{6})").matcher(page);
    assertTrue(page.contains("使用者註冊成功") && password.find(), page);
    return password.group(1);
  }

  @Test
  void registerShowsAndMailsThePasswordAndRefusesATakenName() throws Exception
  {
    Browser browser = new Browser();
    String name = "會員" + System.nanoTime() % 1000000, email = "m" + System.nanoTime() + "@mail.example";
    String password = register(browser, name, email);
    assertTrue(Browser.mailTo(email).getContent().toString().contains(password));
    assertTrue(browser.post(DIR + "register.jsp", "Username", name, "Email", "x" + email, "Register", "註冊")
               .contains("使用者名稱已經存在"));
  }

  /** The server's count of open connections, the one asking included. */
  static String connections() throws Exception
  {
    // Logs in as root with the password from the mysql.password system property; this query's own
    // connection is part of the count.
    try (var db = java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/login?user=root&password="
                                                       + System.getProperty("mysql.password"));
         var rs = db.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'")) {
      rs.next();
      // Column 2 of SHOW STATUS holds the value, and column 1 holds the variable name.
      return rs.getString(2);
    }
  }

  @Test
  void aMalformedAddressRegistersNothingLeavesTheNameFreeAndReleasesTheConnection() throws Exception
  {
    Browser browser = new Browser();
    String name = "會員" + System.nanoTime() % 1000000, before = connections();
    assertTrue(!browser.post(DIR + "register.jsp", "Username", name, "Email", "m at mail.example", "Register", "註冊")
               .contains("使用者註冊成功"));
    // Equal counts before and after mean the failed register.jsp call closed its connection.
    assertEquals(before, connections());
    // The name must still be free, so registering it now succeeds.
    register(browser, name, "m" + System.nanoTime() + "@mail.example");
  }

  @Test
  void logInEntersTheMembersPageAndLogOutLeavesIt() throws Exception
  {
    Browser browser = new Browser();
    String name = "會員" + System.nanoTime() % 1000000;
    String password = register(browser, name, "m" + System.nanoTime() + "@mail.example");
    assertTrue(browser.post(DIR + "login.jsp", "Username", name, "Password", password + "0", "Login", "登入網站")
               .contains("名稱或密碼錯誤"));
    String members = browser.post(DIR + "login.jsp", "Username", name, "Password", password, "Login", "登入網站");
    // Login redirects, and uri holds the final address.
    assertTrue(browser.uri.getPath().endsWith("/index.jsp") && members.contains("歡迎使用者[" + name + "]"), members);
    browser.get(DIR + "logout.jsp");
    browser.get(DIR + "index.jsp");
    assertTrue(browser.uri.getPath().endsWith("/error.jsp"), browser.uri.toString());
  }

  @Test
  void membersPageSendsAStrangerToTheErrorPage() throws Exception
  {
    Browser browser = new Browser();
    assertTrue(browser.get(DIR + "index.jsp").contains("請先登入網站"));
    assertTrue(browser.uri.getPath().endsWith("/login/mysql/error.jsp"));
  }
}
