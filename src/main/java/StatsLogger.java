/**
 * Prints a blank line, then a role's attack, defense and power values to standard output.
 */
public class StatsLogger
{
  public static void printStats(Role role)
  {
    System.out.println();

    System.out.println(" 攻击=" + role.attack);
    System.out.println(" 防御=" + role.defense);
    System.out.println(" 力量=" + role.getPower());
  }
}
