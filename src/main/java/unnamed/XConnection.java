package unnamed;

/**
 * The connection for "sms" addresses. No address that the game builds starts with "sms", so it is
 * never used as one.
 */
public class XConnection
{
}
