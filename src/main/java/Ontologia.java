import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.extjwnl.JWNLException;
import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.data.Word;
import net.sf.extjwnl.dictionary.Dictionary;

// Dicionario de sinonimos sobre o WordNet (extJWNL)
public class Ontologia {

	Dictionary dicionario;

	public Ontologia() throws IOException {
		try {
			dicionario = Dictionary.getDefaultResourceInstance();
		} catch (JWNLException e) {
			throw new IOException(e);
		}
	}

	// palavras de todos os synsets a que a palavra pertence, em qualquer classe gramatical
	public String[] getSynsets(String palavra) {
		List<String> sinonimos = new ArrayList<String>();
		try {
			for (IndexWord indice : dicionario.lookupAllIndexWords(palavra).getIndexWordArray()) {
				for (Synset synset : indice.getSenses()) {
					for (Word sinonimo : synset.getWords()) {
						sinonimos.add(sinonimo.getLemma());
					}
				}
			}
		} catch (JWNLException e) {
			throw new IllegalStateException(e);
		}
		return sinonimos.toArray(new String[sinonimos.size()]);
	}
}
