/**
 * A plain name and value pair tagged with a kind code.
 */
public class NamedValue {
    public String name;   // 名称
    public int value;     // 值
    public byte kind;     // 类型编号
}
