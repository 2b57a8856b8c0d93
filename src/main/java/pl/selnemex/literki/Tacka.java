/*
 * A tray that keeps an ordered list of Plytka tiles laid out in a row on trayParent, and mirrors
 * that order into BoardActivity through naTacke, podmien and zTacki. Adding, removing or hovering
 * a tile changes the list and then calls poustawiajPlytkiNaTacce. That method animates each tile
 * that is not picked up to its slot. init must run before any other method, because it creates the
 * list.
 */
package pl.selnemex.literki;

import android.view.View;

import java.util.ArrayList;

public class Tacka {
	public View trayParent;
	private ArrayList<Plytka> plytki;
	private BoardActivity boardActivity;

	public void init(View v, BoardActivity boardActivity) {
		this.plytki = new ArrayList<Plytka>();
		this.trayParent = v;
		this.boardActivity = boardActivity;
	}

	public void AddTileToTray(Plytka b) {
		if (b != null) {
			// A repeated add changes nothing locally and instead re-aligns BoardActivity's copy.
			if (this.plytki.contains(b)) {
				// nie dodawaj ponownie tej samej płytki.
				SyncTrayWithBoardActivity();
			} else {
				// Dodaj do controllera.
				this.plytki.add(b);
				// The new tile is reported to BoardActivity at position size - 1, matching where
				// add put it.
				b.isInTray = true;
				// Dodaj do BoardActivity.
				this.boardActivity.naTacke(KontrolerPlytki.indeks(b.col, b.row), this.plytki.size()-1);
			}
			poustawiajPlytkiNaTacce();
		}
	}

	private void SyncTrayWithBoardActivity() {
		Boolean flag = true;
		// Each change to BoardActivity restarts the scan from position 0, because naTacke and
		// podmien alter TrayTileIndices while it is being read.
		while (flag) {
			flag = false;
			ArrayList<Integer> TrayTileIndices = this.boardActivity.TrayTileIndices;
			if (TrayTileIndices.size() != 0) {
				for (int nextTrayPosition = 0; nextTrayPosition < this.plytki.size(); nextTrayPosition++) {
					// Check if BoardActivity is missing a tile
					int indexForGridPosition = KontrolerPlytki.indeks(this.plytki.get(nextTrayPosition).col, this.plytki.get(nextTrayPosition).row);
					int previousTrayPosition = TrayTileIndices.indexOf(indexForGridPosition);
					// A negative index means BoardActivity lacks this tile; a different index
					// means the tile sits elsewhere there and is swapped into this position.
					if (previousTrayPosition < 0) {
						// BoardActivity potrzebuje płytki.
						this.boardActivity.naTacke(indexForGridPosition, nextTrayPosition);
						flag = true; break;
					}
					if (previousTrayPosition != nextTrayPosition) {
						// Przestaw elementy w BoardActivity.
						this.boardActivity.podmien(previousTrayPosition, nextTrayPosition);
						flag = true; break;
					}
				}
			} else { // Tacka w BoardActivity jest pusta. Nie ma w niej NIC.
				// With BoardActivity's list empty, every tile is added in tray order and the loop
				// ends without rescanning.
				for (int nextTrayPosition = 0; nextTrayPosition < this.plytki.size(); nextTrayPosition++) {
					int indexForGridPosition = KontrolerPlytki.indeks(this.plytki.get(nextTrayPosition).col, this.plytki.get(nextTrayPosition).row);
					this.boardActivity.naTacke(indexForGridPosition, nextTrayPosition);
				}
				break;
			}
		}
	}

	public int actualWidth(View v) {
		return v.getWidth();
	}

	private void poustawiajPlytkiNaTacce() {
		/**
		 * Synchronizuje animację płytek na tacce pionowo oraz poziomo.
		 */
		if (this.plytki.size() == 0) return; // nic nie rób
		float tileWidthF = Plytka.orgPxWidth;
		int tileWidthInPixels = Plytka.orgPxWidth;
		float sw = actualWidth(this.trayParent);
		// wykryj, czy potrzebne okrojenie?
		float majorTileStartX = 0.0f;
		if ((float)tileWidthInPixels * this.plytki.size() > sw - sw*2*majorTileStartX) {
			float exceededWidth = ((float)tileWidthInPixels * this.plytki.size()) - (sw - sw*2*majorTileStartX);
			exceededWidth /= this.plytki.size();
			float overlapDifference = tileWidthF / tileWidthInPixels;
			tileWidthF = overlapDifference * (tileWidthInPixels - exceededWidth);
		}

		int startPlacingX = 0;
		int[] originalPos = new int[2];
		this.trayParent.getLocationOnScreen(originalPos);

		// From five tiles up, the slot width shrinks so the row stays under five full widths. With
		// orgPxWidth 192 and 7 tiles, each slot is 192 * 5 / 8 = 120 px, at x offsets 0, 120 up to
		// 720. Below five tiles, slots keep the full width.
		if (this.plytki.size() >= 5) tileWidthInPixels = tileWidthInPixels * 5 / (this.plytki.size()+1);
		for (int j = 0; j < this.plytki.size(); j++) {
			this.plytki.get(j).isInTray = true;
			// Picked-up tiles are not moved but still take their slot, so the others keep their
			// places while one is dragged.
			if (!this.plytki.get(j).isPickedUp) this.plytki.get(j).tweenTo(startPlacingX + originalPos[0], originalPos[1], tileWidthInPixels);
			startPlacingX += tileWidthInPixels;
		}
	}

	public Boolean TrayContainsTile(Plytka b) {
		return this.plytki.contains(b);
	}

	public void RemoveTileFromTray(Plytka b) {
		int index = 0;
		// Callers must pass a tile that is in the tray: if none matches, index ends at size and
		// remove throws IndexOutOfBoundsException.
		for (index = 0; index < this.plytki.size(); index++) {
			if (this.plytki.get(index) == b) break;
		}
		this.plytki.remove(index);
		b.isInTray = false;
		// BoardActivity is told the grid index, not the tray position.
		this.boardActivity.zTacki(KontrolerPlytki.indeks(b.col, b.row)); // ( BoardActivity )
		poustawiajPlytkiNaTacce();
	}

	public int absoluteX(View v) {
		int[] originalPos = new int[2];
		v.getLocationOnScreen(originalPos);
		return originalPos[0];
	}

	public void HoverTileOverTray(Plytka b) {
		if (b != null) {
			// index stays -1 for a tile new to the tray, so the comparison after insertion always
			// treats it as moved.
			int index = -1;
			if (this.plytki.contains(b)) {
				// Przeciągamy elementy po tacce:
				for (index = 0; index < this.plytki.size(); index++) {
					if (this.plytki.get(index) == b) { break; }
				}
				this.plytki.remove(index);
			}
			// Przestaw pozycje elementów na tacce i przemieść do nowego indeksu:
			int newIndex = 0;
			// The insertion point comes from the dragged button's screen x. With tiles at 100, 220
			// and 340 and the dragged one at 250, the scan yields 2, between the second and third.
			// Left of the first tile gives 0, reaching the last tile gives the end, and an empty
			// list leaves 0.
			for (newIndex = 0; newIndex < this.plytki.size(); newIndex++) {
				if (newIndex == 0 && absoluteX(b.b) < absoluteX(this.plytki.get(newIndex).b)) break;
				if (newIndex == this.plytki.size() -1) {newIndex++; break;}
				if (absoluteX(b.b) > absoluteX(this.plytki.get(newIndex).b) &&
					 absoluteX(b.b) < absoluteX(this.plytki.get(newIndex+1).b)) {
					newIndex++;
					break;
				}
			}
			this.plytki.add(newIndex, b);
			// Layout runs only when the slot changed, so hovering in place starts no new
			// animations.
			if (newIndex != index) {
				poustawiajPlytkiNaTacce();
				if (index < 0) {
					b.isInTray = true;
				}
			}
		}
	}

	public void wyczyscTacke() {
		// Each tile animates home and leaves the tray; the list is cleared only after the loop, so
		// the indices stay valid while iterating.
		for (int nextTrayPosition = 0; nextTrayPosition < this.plytki.size(); nextTrayPosition++) {
			this.plytki.get(nextTrayPosition).tweenBack();
			this.plytki.get(nextTrayPosition).isInTray = false;
		}
		this.plytki.clear();
	}
}
