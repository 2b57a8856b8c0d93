/*
 * A single board tile wrapping a Button, recording its letter, cell and home margins. A move
 * animates a translation, then commits the destination as RelativeLayout margins and width.
 * tweenTo takes screen coordinates and converts them against boardParent, which must be set first,
 * and tweenBack feeds it the home position. trwaAnimacja marks a move in progress, so a new move
 * first commits the pending one.
 */
package pl.selnemex.literki;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.Locale;

public class Plytka {
	public int orgX;
	public int orgY;
	/**
	 * Static, so all tiles share one home width, which Plansza sets.
	 */
	public static int orgPxWidth = 0; // px
	public RelativeLayout boardParent;

	private char letter = 'a';
	public int row;
	public int col;
	public Button b;
	Context context;

	public Boolean isInTray = false;
	public Boolean isPickedUp = false;

	/**
	 * Target margins relative to boardParent, applied only when the animation ends.
	 */
	public int intendedLeftMargin;
	public int intendedTopMargin;
	public boolean trwaAnimacja;
	private int w;
	private int dx;
	private int dy;

	//constructor
	Plytka () {}
	public void init(Button b, char letter, int row, int col, Boolean plytkaGracza, Boolean plytkaPrzeciwnika) {
		this.b = b;
		this.context = b.getContext();
		this.letter = letter;
		this.row = row;
		this.col = col;

		// With both flags false the unclaimed background is used, and the letter is shown
		// upper-cased.
		zmienTlo(plytkaGracza, plytkaPrzeciwnika);
		zmienTekst(plytkaGracza, plytkaPrzeciwnika);
	}

	public void tweenBack() {
		/**
		 * Animuje do pozycji oryginalnej
		 */
		int[] originalPos = new int[2];
		this.boardParent.getLocationOnScreen(originalPos);
		// The board's screen position is added here and subtracted again in tweenTo, so the target
		// margins come out as orgX and orgY.
		tweenTo(orgX + originalPos[0], orgY + originalPos[1], orgPxWidth);
	}

	public void tweenTo(int newLeftMargin, int newTopMargin, int w) {
		/**
		 * Animuje do podanej przez parametr pozycji.
		 */
		if (this.trwaAnimacja) zakonczAnimacje(); // podwójna animacja nie może istnieć
		this.trwaAnimacja = true;
		this.w = w;

		int[] pozycjaPlanszy = new int[2];
		this.boardParent.getLocationOnScreen(pozycjaPlanszy);
		this.intendedLeftMargin = newLeftMargin - pozycjaPlanszy[0];
		this.intendedTopMargin = newTopMargin - pozycjaPlanszy[1];

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.b.getLayoutParams();
		// dx and dy are measured from the current margins, which zakonczAnimacje has just updated
		// if a move was pending.
		this.dx = this.intendedLeftMargin - layoutParams.leftMargin;
		this.dy = this.intendedTopMargin - layoutParams.topMargin;
		this.b.bringToFront(); // żeby reszta płytek, z którymi się animacja przecina nie zasłaniała
		// The translation is only drawn; the real margins change when the listener calls
		// zakonczAnimacje.
		TranslateAnimation anim = new TranslateAnimation(0, this.dx, 0, this.dy);
		anim.setFillEnabled(true);
		anim.setFillAfter(false);
		anim.setFillBefore(false);
		// czas trwania proporcjonalny do odległości:
		int distance = (int) Math.sqrt(dx*dx + dy*dy);
		anim.setDuration(distance);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) { currentAnimation = a; }
			public void onAnimationRepeat(Animation a) { }
			public void onAnimationEnd(Animation a) { zakonczAnimacje(); }
		});
		this.b.startAnimation(anim);
	}

	/**
	 * Przeciąg kończy się w ten sposób.
	 */
	protected void zakonczAnimacje() {
		//setLayoutParams must be called on Buttons, NOT the Button Parents
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.b.getLayoutParams();
		// Width is applied only here, so a tile keeps its old width during the move.
		layoutParams.width = this.w;
		layoutParams.leftMargin = this.intendedLeftMargin;
		layoutParams.topMargin = this.intendedTopMargin;
		this.b.setLayoutParams(layoutParams); //causes layout update
		this.trwaAnimacja = false;
	}

	protected Animation currentAnimation;

	public void zmienTlo(Boolean plytkaGracza, Boolean plytkaPrzeciwnika) {
		// plytkaGracza true selects the player drawable whatever the other flag is; only gracza
		// false with przeciwnika true gives the opponent drawable. A null flag fails on unboxing.
		int icon =
			(plytkaGracza == false && plytkaPrzeciwnika == false)
			? R.drawable.tile_unclaimed :
			(plytkaGracza == false)
			? R.drawable.tile_opponent
			: R.drawable.tile_player;
		this.b.setBackgroundDrawable(this.context.getResources().getDrawable(icon));
	}

	private void zmienTekst(Boolean plytkaGracza, Boolean plytkaPrzeciwnika) {
		// Locale.US keeps the upper-casing independent of the device locale.
		this.b.setText(Character.toString(this.letter).toUpperCase(Locale.US));
	}
}
