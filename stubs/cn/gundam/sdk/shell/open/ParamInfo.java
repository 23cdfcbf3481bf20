// Stand-in for the sign-in and billing SDK (not rebuilt here): the game's init parameters.
package cn.gundam.sdk.shell.open;

public class ParamInfo {

	private int gameId;
	private UCOrientation orientation;

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}
}
