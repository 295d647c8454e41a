public class Jaccard {

	// indice de Jaccard, de 0 a 1
	public static float getSimilarity(String palavra, String termo) {
		return (float) new info.debatty.java.stringsimilarity.Jaccard().similarity(palavra, termo);
	}
}
