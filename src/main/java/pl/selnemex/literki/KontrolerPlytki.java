/*
 * Turns touches on each board tile's button into tray moves on a 5x5 board. init must run before
 * tiles react to touch: it stores the tray, the activity and the board layout, then attaches one
 * Dotyk listener to each tile in boardActivity.plytki. Each listener saves the finger and margin
 * positions on down. On move it shifts the tile's margins once the finger passes the system touch
 * slop. On up it chooses between a tap, a drop on the tray and a drop elsewhere, and calls the
 * tray's add and remove methods and p.tweenBack. While the activity's popup is open, every touch
 * is swallowed.
 */
package pl.selnemex.literki;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Przesuwa płytki palcem: stuknięcie przenosi płytkę na tackę albo z powrotem,
 * przeciągnięcie kładzie ją na tacce, przestawia na niej albo odnosi na planszę.
 */
public class KontrolerPlytki {
	private Tacka tacka;
	private BoardActivity boardActivity;
	private RelativeLayout boardParent;

	/**
	 * Indeks pola planszy 5x5: wiersz * 5 + kolumna.
	 */
	public static int indeks(int col, int row) {
		// Row-major numbering: column 2 of row 1 gives 1 * 5 + 2 = 7, and the corners map to 0 and
		// 24.
		return row * 5 + col;
	}

	/**
	 * Listeners are attached only here, so tiles ignore touch until init has run; calling it again
	 * gives each tile a fresh listener.
	 */
	public void init(Tacka tacka, BoardActivity boardActivity, RelativeLayout boardParent) {
		this.tacka = tacka;
		this.boardActivity = boardActivity;
		this.boardParent = boardParent;
		for (Plytka[] wiersz : boardActivity.plytki) {
			for (Plytka plytka : wiersz) {
				plytka.b.setOnTouchListener(new Dotyk(plytka));
			}
		}
	}

	/**
	 * Czy punkt ekranu leży nad tacką.
	 */
	private boolean nadTacka(MotionEvent e) {
		// Raw screen coordinates are tested against the tray's on-screen rectangle, with the left
		// and top edges inclusive and the right and bottom edges exclusive.
		int[] pozycja = new int[2];
		this.tacka.trayParent.getLocationOnScreen(pozycja);
		return e.getRawX() >= pozycja[0] && e.getRawX() < pozycja[0] + this.tacka.trayParent.getWidth()
			&& e.getRawY() >= pozycja[1] && e.getRawY() < pozycja[1] + this.tacka.trayParent.getHeight();
	}

	/**
	 * One instance per tile, so start positions and the moved flag of different tiles never mix.
	 */
	private class Dotyk implements View.OnTouchListener {
		private Plytka p;
		private float startX;
		private float startY;
		private int startLeft;
		private int startTop;
		/**
		 * Set once the finger passes the touch slop; at ACTION_UP it tells a tap from a drag.
		 */
		private boolean przesunieta;

		Dotyk(Plytka p) {
			this.p = p;
		}

		public boolean onTouch(View v, MotionEvent e) {
			// Returning true here consumes the whole gesture, so no tile is picked up or moved
			// behind an open popup.
			if (boardActivity.popupOpen) return true;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) p.b.getLayoutParams();
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				p.isPickedUp = true;
				przesunieta = false;
				startX = e.getRawX();
				startY = e.getRawY();
				// The margins are saved at down so each move sets an absolute position, start plus
				// delta, instead of summing small steps.
				startLeft = layoutParams.leftMargin;
				startTop = layoutParams.topMargin;
				// Keeps the dragged tile drawn above its neighbours.
				p.b.bringToFront();
				return true;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (e.getRawX() - startX);
				int dy = (int) (e.getRawY() - startY);
				int prog = ViewConfiguration.get(boardParent.getContext()).getScaledTouchSlop();
				// Motion under the slop on both axes is ignored. Once either axis reaches it, the
				// flag stays set for the rest of the gesture; with a slop of 8 px, a 5 px drift is
				// still a tap.
				if (!przesunieta && Math.abs(dx) < prog && Math.abs(dy) < prog) return true;
				przesunieta = true;
				// płytka idzie za palcem
				layoutParams.leftMargin = startLeft + dx;
				layoutParams.topMargin = startTop + dy;
				p.b.setLayoutParams(layoutParams);
				// While moving, only hovering over the tray is reported.
				if (nadTacka(e)) tacka.HoverTileOverTray(p);
				return true;
			case MotionEvent.ACTION_UP:
				p.isPickedUp = false;
				if (!przesunieta) {
					// stuknięcie
					if (tacka.TrayContainsTile(p)) {
						tacka.RemoveTileFromTray(p);
						p.tweenBack();
					} else {
						tacka.AddTileToTray(p);
					}
				} else if (nadTacka(e)) {
					tacka.AddTileToTray(p);
				} else {
					// Dropped anywhere else, the tile leaves the tray if it was there and animates
					// back to its board cell.
					if (tacka.TrayContainsTile(p)) tacka.RemoveTileFromTray(p);
					p.tweenBack();
				}
				return true;
			}
			// Actions other than down, move and up are not handled here.
			return false;
		}
	}
}
