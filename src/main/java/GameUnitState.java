/**
 * Holds a unit's progress values and flags plus an attached sprite; reset zeroes the elapsed time,
 * clears the sprite and detaches it, so session must be non-null when reset is called.
 */
public class GameUnitState
{
  public byte mode;
  public short level;
  public short experience;
  public byte rank;
  public byte grade;
  public long elapsedTime;
  private byte speed = 2;

  private int capacity = 10;
  
  protected boolean active = true;

  protected boolean visible = true;

  AnimatedSprite session;

  public void reset() {
    this.elapsedTime = 0L;

    this.session.clear();
    this.session = null;
  }
}
