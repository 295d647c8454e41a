import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PossibilidadeDeCaminhos {

	/**
	 * Crosses the running result with each next list in turn; the set needs one more name than
	 * there are lists, since two are skipped, or next() throws NoSuchElementException.
	 */
	public static List<String>  ConstroiCaminhosPossiveis(List<List<String>> possiveisSubCaminhos, HashSet<String> tabelasPermutadas) {
		List<String> subCaminhos = new ArrayList<String>();
	
		// Returns the list itself, not a copy.
		if(possiveisSubCaminhos.size() == 1) {
			return possiveisSubCaminhos.get(0);
		}
		
		Iterator<List<String>> iteraSubCaminhos = possiveisSubCaminhos.iterator();
		// HashSet order is unspecified, so the name paired with each list depends on hashing.
		Iterator<String> iteraTabelas = tabelasPermutadas.iterator();
		
		List<String> subCaminhos1 = iteraSubCaminhos.next();
		List<String> subCaminhos2 = iteraSubCaminhos.next();
		
		// As duas primeiras tabelas sao puladas
		iteraTabelas.next();
		iteraTabelas.next();
		
		String tabela2 = iteraTabelas.next();
		
		subCaminhos = produtoCartesiano(subCaminhos1, subCaminhos2, tabela2);
	
		subCaminhos1 = subCaminhos;
		
		while(iteraSubCaminhos.hasNext()) {
			subCaminhos2 = iteraSubCaminhos.next();
			tabela2 = iteraTabelas.next();
			
			subCaminhos = produtoCartesiano(subCaminhos1, subCaminhos2, tabela2);
			
			subCaminhos1 = subCaminhos;
		}
		
		return subCaminhos;
	}
	
	public static List<String> produtoCartesiano(List<String> subCaminhos1, List<String> subCaminhos2, String tabela2) {
		List<String> subCaminhos = new ArrayList<String>();
		boolean caminhoContemTabela = true;
		
		for(String caminho1: subCaminhos1) {
			
			// A path that already contains the table name is kept once, not extended.
			if(!caminho1.contains(tabela2)) caminhoContemTabela = false;
			
			if(!caminhoContemTabela) {
				for(String caminho2: subCaminhos2) {
					// Strips caminho2 through one character past its first dot, matched as a
					// regex: "A.x B" loses "A.x", giving caminho1 + "  B".
					subCaminhos.add(caminho1 + " " + caminho2.replaceFirst(caminho2.substring(0, caminho2.indexOf(".") + 2), ""));
				}
			}
			else {
				subCaminhos.add(caminho1);
			}
			
			// Reset because the flag is only ever cleared.
			caminhoContemTabela = true;
			
		}
		
		return subCaminhos;
				
	}
	
	
	
}
