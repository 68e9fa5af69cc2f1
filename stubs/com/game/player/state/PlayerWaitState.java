// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game.player.state;

import com.game.state.StateBase;

/**
 * 等待状态：不处理任何请求
 */
public class PlayerWaitState extends StateBase {
}
