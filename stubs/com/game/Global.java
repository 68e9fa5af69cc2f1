// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class Global {
    public static Logger logger = Logger.getLogger("game");
    public static boolean loggerDebug = true;
    public static SessionManager sessionMgr = new SessionManager();
    public static GameController gameCtr;

    private static final Map<Class<?>, Object> states = new HashMap<>();

    /**
     * 每个状态类共用一个实例
     */
    public static synchronized <T> T getState(Class<T> cls) {
        Object state = states.get(cls);
        if (state == null) {
            try {
                state = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            states.put(cls, state);
        }
        return cls.cast(state);
    }
}
