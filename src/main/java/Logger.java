/**
 * Filters debug messages by code: each call while enabled raises messageCount, and only codes
 * listed in filterCodes are formatted as decimal code, colon and text, then printed or kept in
 * lastMessage according to outputMode.
 */
public class Logger {
	
	private static boolean enabled = true;
	
	private static int[] filterCodes = new int[]{
			0x00f, 0x01d,
	};
	private static int outputMode = 0; // 0: System.out；1: 保存到 lastMessage
	
	public static String lastMessage = ""; 
	
	private static int messageCount = 0;

	// 只输出代码在 filterCodes 中的日志
    public static void log(int code, String msg) {
    	
    	if (!enabled) 
    		return;
    	
        messageCount ++;
    	
        // A code listed twice would be emitted twice; log(0x1d, "x") emits "29:x".
        for (int i = 0; i < filterCodes.length; i++) {
            if (code == filterCodes[i]) {
                emit(String.valueOf(code) + ":" + msg);
            }
        }
    }

    public static void log(int code, int value) {
        log(code, String.valueOf(value));
    }

    private static void emit(String message) {
        switch (outputMode) {
            case 0:
                System.out.println(message);
                break;
            case 1:
                lastMessage = message;
                break;
            default:
                break;
        }
    }
}
