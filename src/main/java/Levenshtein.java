import info.debatty.java.stringsimilarity.NormalizedLevenshtein;

public class Levenshtein {

	// distancia de Levenshtein normalizada como similaridade, de 0 a 1
	public static float getSimilarity(String palavra, String termo) {
		return (float) new NormalizedLevenshtein().similarity(palavra, termo);
	}
}
