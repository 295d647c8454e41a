/*
 * Raises integer scores in keyword-by-term matrices according to how many rows separate a target
 * row from a source row that has a term marked with "*". Row 0 holds the column terms and column 0
 * the keywords; every other cell that gets read or raised must hold an integer string.
 * contextualizaMapeamento changes the given matrix in place and raises only the longest runs of
 * "*" rows just above and below each source row. contextualizaVW leaves its input alone, works on
 * a copy and takes its source rows and terms from SW. Both ask
 * ConstroiCaminhosJuncao.getTabelasRelacionadas for tables tied to a term's table, and those
 * tables get a smaller boost.
 */
import java.util.HashSet;
import java.util.Set;

/**
 * Classe de contextualização
 */

public class Contextualizacao {

	/**
	 * Numerator of the proximity boost: a row at distance d gains constante/d with integer
	 * division, so distance 1 gives 10, distance 3 gives 3, and anything past 10 gives 0.
	 */
	static int constante = 10;
	
	

	/**********************************************************************************************
	 * Metodo de contextualização da Matriz de Mapeamento
	 * 
	 * @param matriz: matriz de Mapeamento
	 * @return - matriz de mapeamento contextualizada
	 **********************************************************************************************/

	
	public static String[][] contextualizaMapeamento(String[][] matriz) {
		
		// Row indices to raise for the current source row: the longest run of "*" rows below it
		// plus the longest run above it. The set is emptied at the start of each outer pass by
		// removing its own contents.
		Set<Integer> conjuntoMaiorSemMapear = new HashSet<Integer>();
		int palavraSemMapear = 0;
		int maximo = 0;
		int linhaConjuntoSemMapear = 0;
		// Rows whose column 0 holds an apostrophe or "*" are skipped as sources, so a source row
		// is never in its own target set and the distances below are never zero.
		for (int linha = 1; linha < matriz.length; linha++) {	
			//Limpando o conjuntoMaiorSemMapear:
			conjuntoMaiorSemMapear.removeAll(conjuntoMaiorSemMapear);
			//so percorre quem não tem mapeamento:
			if(!(matriz[linha][0].contains("'") || matriz[linha][0].contains("*"))){
				
				//procurando conjunto a baixo:
				for (int baixo = linha; baixo < matriz.length; baixo++) {
					// Counts one run of consecutive "*" rows. The while stops on the first row
					// after the run, so baixo minus the count is the run's first row: rows 4, 5
					// and 6 give count 3, baixo 7 and start 4. The strict > keeps the nearest run
					// when two runs tie.
					if(matriz[baixo][0].contains("*")){
						palavraSemMapear++;
						baixo++;
						while(baixo<matriz.length){
							if(matriz[baixo][0].contains("*")){
								palavraSemMapear++;
								baixo++;
							}
							else
								break;
						}
						if (palavraSemMapear > maximo){
							maximo = palavraSemMapear;
							linhaConjuntoSemMapear = baixo-palavraSemMapear;
						}
						palavraSemMapear = 0;
					}	
				}
				//colocando no conjuntoMaiorSemMapear:
				if (linhaConjuntoSemMapear != 0){
					// Zero means no run was found, because row 0 is the header and any real start
					// is at least 1. The run is walked again from its first row to collect its
					// indices.
					int i = linhaConjuntoSemMapear;
					while(i<matriz.length){
						if(matriz[i][0].contains("*")){
							conjuntoMaiorSemMapear.add(i);
							i++;
						}
						else
							break;
					}
				}
				
				// limpando as variáveis auxiliares
				palavraSemMapear = 0;
				maximo = 0;
				linhaConjuntoSemMapear = 0;
				
				//procurando conjunto a cima:
				for (int cima = linha; cima > 0; cima--) {
					// Same scan going upward. Here the while stops on the row above the run, so
					// cima + 1 is the run's top row, and the collecting loop walks down from
					// there.
					if(matriz[cima][0].contains("*")){
						palavraSemMapear++;
						cima--;
						while(cima>0){
							if(matriz[cima][0].contains("*")){
								palavraSemMapear++;
								cima--;
							}
							else
								break;
						}
						if (palavraSemMapear > maximo){
							maximo = palavraSemMapear;
							linhaConjuntoSemMapear = cima + 1;
						}
						palavraSemMapear = 0;
					}	
				}	
				// colocando no conjuntoMaiorSemMapear:
				if (linhaConjuntoSemMapear != 0){
					int k = linhaConjuntoSemMapear;
					while(k<matriz.length){
						if(matriz[k][0].contains("*")){
							conjuntoMaiorSemMapear.add(k);
							k++;
						}
						else
							break;
					}
				}
				
				// limpando as variáveis auxiliares
				palavraSemMapear = 0;
				maximo = 0;
				linhaConjuntoSemMapear = 0;
				
				int valorProximidade = 0;
				Float valorRelacionado = 0f;
				
				Set<String> tabelasRelacionadas = new HashSet<String>();
				for (int coluna = 1; coluna < matriz[0].length; coluna++) {
					
					// Each cell of the source row that holds "*" supplies its column header as a
					// term. A term without "." raises every nonzero cell of a target row whose
					// header contains the term followed by ".". Any cell read here that is not an
					// integer string makes parseInt throw NumberFormatException.
					if( matriz[linha][coluna].contains("*") ) {
						
						String termo = matriz[0][coluna];
						
						if (!termo.contains(".")){
							for (int k : conjuntoMaiorSemMapear) {
								int linhaSemMaximo = k;
								for (int colunaAtributo = 1; colunaAtributo < matriz[0].length; colunaAtributo++) {
									if (matriz[0][colunaAtributo].contains(termo + ".") && Integer.parseInt(matriz[linhaSemMaximo][colunaAtributo]) != 0) {
										if (linhaSemMaximo > linha)
											valorProximidade = constante/(linhaSemMaximo - linha);
										else
											valorProximidade = constante/(linha - linhaSemMaximo);
										
										matriz[linhaSemMaximo][colunaAtributo] = ""+(Integer.parseInt(matriz[linhaSemMaximo][colunaAtributo])+valorProximidade);
									}
								}
							}
						}
						else{
							// For a term with ".", the text before the first "." picks the columns
							// to raise. Columns with that same prefix get the full boost, and
							// columns whose prefix is in the set from getTabelasRelacionadas get a
							// weighted boost.
							tabelasRelacionadas = ConstroiCaminhosJuncao.getTabelasRelacionadas(termo.substring(0, termo.indexOf(".")));
							for (int k : conjuntoMaiorSemMapear) {
								int linhaSemMaximo = k;
								for (int colunaAtributo = 1; colunaAtributo < matriz[0].length; colunaAtributo++) {
									if( matriz[0][colunaAtributo].contains(termo.substring(0, termo.indexOf(".")) + ".") && matriz[0][colunaAtributo] != termo) {
										if (Integer.parseInt(matriz[linhaSemMaximo][colunaAtributo]) != 0) {
											if (linhaSemMaximo > linha)
												valorProximidade = constante/(linhaSemMaximo - linha);
											else
												valorProximidade = constante/(linha - linhaSemMaximo);
											
											matriz[linhaSemMaximo][colunaAtributo] = ""+(Integer.parseInt(matriz[linhaSemMaximo][colunaAtributo])+valorProximidade);
										}
										// Realizando o feedback com atributos pertecentes a a ou mais relacoes geradas pela tabela
									}else if(!tabelasRelacionadas.isEmpty() && matriz[0][colunaAtributo].contains(".") && tabelasRelacionadas.contains(matriz[0][colunaAtributo].substring(0, matriz[0][colunaAtributo].indexOf("."))) && Integer.parseInt(matriz[linhaSemMaximo][colunaAtributo]) != 0){
										if (linhaSemMaximo > linha)
											valorProximidade = constante/(linhaSemMaximo - linha);
										else
											valorProximidade = constante/(linha - linhaSemMaximo);
										// utilizando uma constante de 0,4 como peso para a relacao
										valorRelacionado = valorProximidade*0.4f;
										// The weighted boost is 0.4 times the proximity value, cut
										// down to a whole number by intValue. Distance 1 gives 10
										// × 0.4 = 4, distance 2 gives 5 × 0.4 = 2, and distance 3
										// gives 3 × 0.4 = 1.2, so 1.
										valorProximidade=valorRelacionado.intValue();
										matriz[linhaSemMaximo][colunaAtributo] = ""+(Integer.parseInt(matriz[linhaSemMaximo][colunaAtributo])+valorProximidade);
									}
								}
							}
						}
					}
				}
			}
		}
		// This is the same array that was passed in. Boosts from several source rows and terms add
		// up in the same cells.
		return matriz;
	}

	/**********************************************************************************************
	 * Metodo de contextualização da Matriz VW
	 * 
	 * @param originalVW: matriz VW original
	 * @param SW: matriz SW 
	 * 
	 * @return - matriz VW contextualizada
	 **********************************************************************************************/

	
	public static String[][] contextualizaVW(String[][] originalVW, String[][] SW) {

		// precisa fazer uma cópia da matriz VW para não alterar o original
		String[][] copiaVW = new String[originalVW.length][originalVW[0].length];
		// Copies cell by cell using the width of row 0, so every row of originalVW must be at
		// least that long. Because String is immutable, replacing a cell in the copy leaves
		// originalVW unchanged.
		for (int linha = 0; linha < originalVW.length; linha++)
			for (int coluna = 0; coluna < originalVW[0].length; coluna++)
				copiaVW[linha][coluna] = originalVW[linha][coluna];

		int valorProximidade = 0;
		Float valorRelacionado = 0f;
		// So contextualiza o feedback se houver mapeamento para aquela view
		for (int linha = 1; linha < SW.length; linha++) {
			
			// Rows of SW without "*" in column 0 are sources, and their row in the copy is first
			// set to "0", so copiaVW must have at least as many rows as SW. Only nonzero cells are
			// ever raised, so a zeroed row stays zero for the rest of the method. For the same
			// reason the row being processed is never a boost target, and the division never has a
			// zero divisor.
			if (!SW[linha][0].contains("*")){
				
				//Zerando os mapeamentos
				for (int j=1; j < copiaVW[0].length; j++)
					copiaVW[linha][j] = "0";
				
				Set<String> tabelasRelacionadas = new HashSet<String>();
				for (int coluna = 1; coluna < SW[0].length; coluna++) {
					if ( SW[linha][coluna].contains("*") ) {
						String termo = SW[0][coluna];
						if (!termo.contains(".")){
							// Unlike contextualizaMapeamento, every row of the copy from row 1 is
							// a target, not just the nearby runs. The distance is measured between
							// the SW row index and the copy's row index.
							for (int linhaVW = 1; linhaVW < copiaVW.length; linhaVW++) {
								for (int colunaAtributo = 1; colunaAtributo < copiaVW[0].length; colunaAtributo++) {
									if (copiaVW[0][colunaAtributo].contains(termo + ".") && Integer.parseInt(copiaVW[linhaVW][colunaAtributo]) != 0) {
										if (linhaVW > linha)
											valorProximidade = constante/(linhaVW - linha);
										else
											valorProximidade = constante/(linha - linhaVW);
										
										copiaVW[linhaVW][colunaAtributo] = ""+(Integer.parseInt(copiaVW[linhaVW][colunaAtributo])+valorProximidade);
									}
								}
							}
						}
						else{
							// The split matches contextualizaMapeamento: columns with the same
							// prefix get the full proximity value, and columns of related tables
							// get 0.4 of it, truncated.
							tabelasRelacionadas = ConstroiCaminhosJuncao.getTabelasRelacionadas(termo.substring(0, termo.indexOf(".")));
							for (int linhaVW = 1; linhaVW < copiaVW.length; linhaVW++) {
								for (int colunaAtributo = 1; colunaAtributo < copiaVW[0].length; colunaAtributo++) {
									if( copiaVW[0][colunaAtributo].contains(termo.substring(0, termo.indexOf(".")) + ".") && copiaVW[0][colunaAtributo] != termo) {
										if (Integer.parseInt(copiaVW[linhaVW][colunaAtributo]) != 0) {
											if (linhaVW > linha)
												valorProximidade = constante/(linhaVW - linha);
											else
												valorProximidade = constante/(linha - linhaVW);
											
											copiaVW[linhaVW][colunaAtributo] = ""+(Integer.parseInt(copiaVW[linhaVW][colunaAtributo])+valorProximidade);
										}
										// Realizando o feedback com atributos pertecentes a a ou mais relacoes geradas pela tabela
									}else if(!tabelasRelacionadas.isEmpty() && 
											copiaVW[0][colunaAtributo].contains(".") && 
											tabelasRelacionadas.contains(copiaVW[0][colunaAtributo].substring(0, copiaVW[0][colunaAtributo].indexOf("."))) && 
											Integer.parseInt(copiaVW[linhaVW][colunaAtributo]) != 0){
										
										if (linhaVW > linha)
											valorProximidade = constante/(linhaVW - linha);
										else
											valorProximidade = constante/(linha - linhaVW);
										// O feedback para os atributos relacionados usa um peso de 0,4
										valorRelacionado = valorProximidade*0.4f;
										valorProximidade=valorRelacionado.intValue();
										copiaVW[linhaVW][colunaAtributo] = ""+(Integer.parseInt(copiaVW[linhaVW][colunaAtributo])+valorProximidade);
									}
								}
							}
						}
					}
				}
			}
		}
		// Only the copy changes, and originalVW is left as it was.
		return copiaVW;
	}	

	
}
