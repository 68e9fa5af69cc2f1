// Plain stand-in for the host game server framework (served by no registry): only what the extension calls.
package com.game;

public class GameController {
}
