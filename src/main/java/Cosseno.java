import info.debatty.java.stringsimilarity.Cosine;

public class Cosseno {

	// similaridade do cosseno, de 0 a 1
	public static float getSimilarity(String palavra, String termo) {
		return (float) new Cosine().similarity(palavra, termo);
	}
}
