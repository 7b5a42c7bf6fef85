/**
 * Holds the game's fixed display text and small lookup tables as interface constants: loading
 * tips, enemy taunts, menu and action labels, skill names paired with descriptions, shop and
 * promotion texts, and colour values. Two message strings are built when the interface
 * initializes, the second from the first. One description array borrows entries from the story
 * texts. Because of these dependencies, the declaration order of those fields matters.
 */
public interface GameStrings {
    /**
     * 游戏中的提示语
     */
    String[] tips = { "按1,3键，释放强力技能", "按9键，快速切换冰火武器", "按*、#键，可以快捷喝药", "弑神炎魔剑拥有着武器中最高的攻击力，秒杀一切",
            "攻守俱佳的武器非龙寒神剑莫属", "需要杀掉地图所有怪物才能继续前进", "对付会召唤的怪物，最好是直接杀死本体", "有些怪物需要同时杀死", "冰系武器可以同时增强你的防御",
            "火系武器可以同时增强你的暴击", "踩在岩浆上是会大量减血的哦" };

    /**
     * 游戏中的嘲讽
     */
    String[] taunts = { "去死吧,人类!", "杀死入侵者!", "尝尝魔族的厉害!", "下地狱吧!", "渺小无知的家伙!",
            "有食物送上门来了~", "你逃不掉的!", "休想过去!" };

    String[] menuItems = new String[]{"新的游戏", "读取游戏", "帮助信息", "游戏设置", "退出游戏"};
    /**
     * Index 0 holds the "on" label and index 1 the "off" label.
     */
    String[] onOffLabels = {"开", "关"};

    /** 火系技能列表 */
    String[] fireSkills = {"炎龙斩", "释放火焰的力量斩碎敌人！每一击造成80%伤害，消耗230法力", "炽炎地狱",
            "地狱降临，将敌人全部焚灭！每一击造成200%伤害，消耗420法力"};

    /** 冰系技能列表 */
    String[] iceSkills = {"冰之牙", "运用冰雪之力将前方敌人刺穿！每一击造成70%伤害，消耗260法力", "风雪乱舞",
            "用凛冽的寒气席卷四周全部的敌人！造成800%伤害，消耗400法力"};

    byte[] offsets = new byte[]{0, 16, 32, 48, 64, 80, 100};

    String[] returnMenuItems = new String[]{"返回游戏", "保存游戏", "游戏帮助", "游戏设置", "回主菜单"};
    String[] helpMenuItems = new String[]{"游戏帮助", "游戏关于"};
    /**
     * Each label ends with a colon, so a value can be appended directly after it.
     */
    String[] settingLabels = {"背景音乐:", "游戏提示:", "技能切换:"};
    String[] itemActions = {"使用", "卖出", "丢弃", "取消"};
    String[] equipActions = {"卸下", "取消"};
    String[] shopActions = {"购买", "查看", "取消"};
    String[] buyActions = {"买入", "查看", "取消"};
    String[] sellActions = {"卖出", "查看", "取消"};
    byte[] flags = {2, 1, 1, 2, 2, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 2, 2, 2, 1};
    /**
     * The message is built once, when the interface initializes, from SmsSender.price. The literal
     * XXXX in it is a placeholder that buyPotionMessage replaces with a product name.
     */
    String smsMessage = new StringBuffer()
            .append("您将选择使用由示例网络科技提供的短信乐园业务XXXX，信息费")
            .append(SmsSender.price).append("/条，继续点播开始享受服务，返回则不扣费。客服电话：010-00000000")
            .toString();

    /**
     * The array has nineteen labels.
     */
    String[] statLabels = {"ID号", "分类", "使用等级", "hp上限", "mp上限", "调图号", "物品叠加", "品质", "伤害", "加防御", "暴击",
            "闪避", "定身", "吸血", "图片名称", "变色文件", "刀光图片", "刀光变色", "经验"};

    String[] potionNames = {"经验丹", "还魂水", "绿卡"};

    /**
     * The first XXXX of smsMessage is replaced with the product label. This only works because
     * smsMessage is declared above, since interface fields initialize in textual order. The
     * leading {1} is kept literally in the text.
     */
    String buyPotionMessage = new StringBuffer()
            .append("{1}勇闯地下城购买回魂水\n立刻获得5瓶回魂水，如此超值，赶快行动吧！\n资费说明\n")
            .append(StringUtil.replaceFirst(smsMessage, "XXXX", "购买回魂水"))
            .toString();

    String[] bonusNames = {"随身商店", "双倍大礼包", "连升10级", " 生命神袋 ", " 魔法神袋 "};

    /**
     * Entries 3 and 4 are reused by itemDescriptions, so reordering this array changes those item
     * descriptions too.
     */
    String[] storyTexts = new String[]{
        "在冷艳的蜘蛛女的背后，魔族有着怎样的惊天阴谋，罗德和卡森是否能再次相聚，立即开启后续精彩剧情，在勇闯地下城的世界里继续冒险吧！",
        "立即获得双倍经验、双倍掉宝率！打怪升级刷装备，就是这么简单！",
        "立刻提升10级，体验飞速升级的快感。心动不如行动，你还在等什么？",
        "立刻使人物生命增加10000点！让您生命无限，横扫一切！",
        "立刻使人物法力增加10000点！让您随心所欲用技能，天下无敌！", "立即获得10000金币，帮助您购买极品武器装备！",
        "立即获得30000金币，帮助您购买极品武器装备！", "立刻获得5瓶回魂水，如此超值，赶快行动吧！",
        "立刻获得火焰系第一神器，弑神炎魔剑，拥有最高的攻击力，秒杀怪物不在是梦想！",
        "立刻获得寒冰系第一神器，龙寒神剑，拥有武器中的最高防御，攻守兼备，一剑在手，天下我有！",
        "立刻获得龙神套装，包含龙爪之握、龙牙王冠、龙鳞战甲，具有至高的防御力，让您成为金刚不坏之身！",
        "立刻获得暗黑套装，包含修罗之手，骷髅之冠，魔鬼之铠，唯一一套提升攻击力的套装，让您成为能进能退的超强战神！" };

    /**
     * The two texts confirm the first and second message of a purchase that takes two messages.
     */
    String[] confirmTexts = new String[]{
        "立即获得30000金币，帮助您购买极品武器装备！需发送两条扣费短信，请点击确认第1条",
        "立即获得30000金币，帮助您购买极品武器装备！您已发送1条，还需1条。请点击确认第2条。"
    };

    /** 物品说明 */
    String[] itemDescriptions = {"购买后等级+10！", "死亡后可立即复活！", "进入隐藏地段必备物品！", "购买后立即获得10000金币！",
            "增加移动速度！", storyTexts[3], storyTexts[4] };

    String[] playOrReturnLabels = {"点播", "返回"};
    /**
     * There are eight colours, each packed as 0xRRGGBB with no alpha byte.
     */
    int[] colors = {0xC4C4C4, 0xFFFFFF, 0x55D70E, 0x0A56F0, 0x9A0ADD, 0xF06D0C, 0xF8FF87, 0xFF0000};
}
