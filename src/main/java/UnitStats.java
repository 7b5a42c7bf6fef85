/**
 * Mutable record of one unit's stats, filled through setters, cleared by reset for reuse, and
 * shown by toString as a single labelled line.
 */
public class UnitStats { 
    private String name; 
    private int attack; 
    private int defense; 
    private int lifesteal; 
    private int immobilize; 
    private String description; 
    private String extraInfo; 
    private int level; 
    
    /**
     * Returns every field to the null or zero a fresh instance has.
     */
    public void reset(){
        name = null;
        attack = 0 ;
        defense = 0;
        lifesteal = 0;
        immobilize = 0;
        description = null;
        extraInfo = null;
        level = 0;
    }
    public void setName(String n) { name = n; } 
    public void setAttack(int atk) { attack = atk; } 
    public void setDefense(int d) { defense = d; } 
    public void setLifesteal(int l) { lifesteal = l; } 
    public void setImmobilize(int i) { immobilize = i; } 
    public void setDescription(String d) { description = d; } 
    public void setExtraInfo(String info) { extraInfo = info; } 
    public void setLevel(int l) { level = l; } 
    /**
     * description is left out of the output, and null fields print as the text null.
     */
    public String toString() { 
        return "名称：" + name +
               " 使用等级" + level + " 攻击：" + attack +
               " 防御：" + defense + " 吸血：" + lifesteal + 
               " 定身：" + immobilize + " 附加信息：" + extraInfo; 
    } 
}
