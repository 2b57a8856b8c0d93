/*
 * Mutable holder for a tile's status, owner and letter code.
 */
package pl.selnemex.literki;

public class StanPlytki {
	public int Status = 0;
	public int Owner = -1;
	public String LetterCode = "-1";
}
