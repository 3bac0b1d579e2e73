/*
 * withID stores the id and returns this, cast to the caller's expected subtype.
 */
package app.groups;

@SuppressWarnings("unchecked")
public class IdentifiedItem {
  public String userID;
  public <T extends IdentifiedItem> T withID(final String ID) {
    userID = ID;
    return (T) this;
  }
}
