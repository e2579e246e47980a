package _jsp._login._access;

/**
 * The same page as /login/mysql/index.jsp, where login.jsp sends a signed-in user.
 */
public class _index__jsp extends _jsp._login._mysql._index__jsp
{
}
