/*
 * Builds the game board from an x-by-y grid of letters. It first checks that the letter array
 * exactly fills the grid, then creates one square Button per cell inside the given RelativeLayout,
 * positioned by its margins. Each Button is wrapped in a Plytka that holds its letter, cell and
 * home position. The tiles are returned indexed [row][col], or null when a size is non-positive or
 * the letter count is wrong.
 */
package pl.selnemex.literki;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

public class Plansza {
	public Plytka[][] init(int x, int y, char[] inLetters, RelativeLayout boardParent, BoardActivity boardActivity) {
		if (x < 1 || y < 1) return null;
		if (inLetters.length != x * y) return null;
		
		// Letters are picked through KontrolerPlytki.indeks(col, row), so the order of inLetters
		// is whatever that method defines.
		char[][] chArray = new char[x][];
		for (int row = 0; row < x; row++) {
			for (int col = 0; col < y; col++) {
				if (col == 0) { chArray[row] = new char[y]; }
				chArray[row][col] = inLetters[ KontrolerPlytki.indeks(col, row) ];
			}
		}
		
		Plytka[][] plytki = new Plytka[x][];
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		WindowManager wm = (WindowManager) boardParent.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, boardParent.getContext().getResources().getDisplayMetrics());
		int width = (int) (display.getWidth() - px);
		// Tile side is a fifth of the screen width less 40dp, whatever y is: a 1080 px wide screen
		// at density 3 gives (1080 - 120) / 5 = 192 px.
		int szerokoscPlytki = width/5;
		int wysokoscPlytki = width/5;
		
		for (int row = 0; row < x; row++) {
			for (int col = 0; col < y; col++) {
				if (col == 0) { plytki[row] = new Plytka[y]; }
				
				Button b = new Button(boardParent.getContext());
				Typeface tf = Typeface.createFromAsset(boardActivity.getAssets(), "fonts/encode-sans-normal-900-black.ttf");
				b.setTypeface(tf);
				b.setText("W");
				// The button is added with wrap-content params first; the sized params set below
				// replace them.
				boardParent.addView(b, params);
				
				//setLayoutParams must be called on Buttons, NOT the Button Parents
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(szerokoscPlytki, wysokoscPlytki);
				layoutParams.setMargins(col * szerokoscPlytki, row * wysokoscPlytki, 0, 0);
				b.setLayoutParams(layoutParams); //causes layout update
				
				Plytka plytka = new Plytka();
				plytka.init(b, chArray[row][col], row, col, false, false);
				plytka.boardParent = boardParent;
				// The home position is kept so tweenBack can return the tile here.
				plytka.orgX = col * szerokoscPlytki;
				plytka.orgY = row * wysokoscPlytki;
				plytki[row][col] = plytka;
			}
		}
		
		// This static width is shared by every Plytka and read by Tacka as the full tile width.
		Plytka.orgPxWidth = szerokoscPlytki;
		
		return plytki;
	}
}
