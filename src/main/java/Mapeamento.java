/*
 * Assigns keywords to schema elements on a weight matrix and scores the result. Row 0 and column 0
 * of the matrix hold labels, and the other cells hold integer weights as strings. A chosen cell is
 * marked by appending "*", and a "*" on a row's label in column 0 marks that row as unmapped.
 * mapeiaPalavrasChave produces these marks and getPontuacao sums the marked weights, so both
 * depend on the same star convention.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Mapeamento {
	
	/**
	 * Alternates two steps until no column conflict remains: it marks each open row's best column,
	 * then keeps only the largest mark in each column. Rows that lose a mark are fed back into the
	 * next round.
	 */
	public static String[][] mapeiaPalavrasChave(String[][] matrizOriginal) {
		int valorMaximo = 0;
		int colunaMaxima = 0;
		int quantMaximos = 0;
		int indiceMaximo = 0;
		boolean mapeado = false;
		// These two lists are parallel: entry k is a row that lost its star and the column where
		// it lost it.
		List<Integer> linhasMaximosRemovidos = new ArrayList<Integer>();
		List<Integer> colunasMaximosRemovidos = new ArrayList<Integer>();
		// For each row, every column (as a decimal string) where it has lost a star. It is never
		// cleared, so a row cannot be re-marked in any column it has already lost.
		Hashtable<Integer, List<String>> maximosRemovidosNaLinha = new Hashtable<Integer, List<String>>();
		
		// The copy keeps stars out of the caller's matrix. The matrix must be rectangular with at
		// least one row.
		String matrizCopia[][] = new String[matrizOriginal.length][matrizOriginal[0].length];
		
		for(int i = 0; i < matrizCopia.length; i++) {
			for(int j = 0; j < matrizCopia[0].length; j++) {
				matrizCopia[i][j] = matrizOriginal[i][j];
			}
		}
						
		// Marca com "*" o maior peso de cada linha; repete enquanto houver conflitos de coluna
		do {
			valorMaximo = 0;
			if(linhasMaximosRemovidos.isEmpty()) {
				// Strict > keeps the first of tied columns, so weights 3, 5, 5 mark column 2. A
				// row of all zeros gets no star.
				for(int i = 1; i < matrizCopia.length; i++) {
					for(int j = 1; j < matrizCopia[0].length; j++) {
						if(Integer.parseInt(matrizCopia[i][j]) > valorMaximo) {
							valorMaximo = Integer.parseInt(matrizCopia[i][j]);
							colunaMaxima = j;
						}
					}
					if(valorMaximo != 0) matrizCopia[i][colunaMaxima] += "*";
					valorMaximo = 0;
				}
			}
			else {
				indiceMaximo = 0;
				for(int linhaSemMaximo : linhasMaximosRemovidos) {
					for(int j = 1; j < matrizCopia[0].length; j++) {
						// Only rows that lost a star are re-marked. Here >= lets a later column
						// win ties, while the column just lost and every column in the row's
						// history are excluded. indiceMaximo walks colunasMaximosRemovidos in step
						// with the row list.
						if(Integer.parseInt(matrizCopia[linhaSemMaximo][j]) >= valorMaximo 
								&& j != colunasMaximosRemovidos.get(indiceMaximo)
								&& !maximosRemovidosNaLinha.get(linhaSemMaximo).contains(j + "")) {
							
							valorMaximo = Integer.parseInt(matrizCopia[linhaSemMaximo][j]);
							colunaMaxima = j;
						}
					}
					if(valorMaximo != 0) {
						matrizCopia[linhaSemMaximo][colunaMaxima] += "*";
					}
					else {
						// With no nonzero candidate left, the row's label takes the star and the
						// row stays unmapped.
						matrizCopia[linhaSemMaximo][0] += "*";
					}
					valorMaximo = 0;
					indiceMaximo++;
				}
			}
			
			// Both lists are cleared only after the re-marking above has used them, so they can
			// collect this pass's conflicts.
			linhasMaximosRemovidos.removeAll(linhasMaximosRemovidos);
			colunasMaximosRemovidos.removeAll(colunasMaximosRemovidos);
			
			// Em cada coluna mantem apenas a maior marcacao; as demais linhas perdem o maximo
			for(int j = 1; j < matrizCopia[0].length; j++) {
				valorMaximo = 0;
				quantMaximos = 0;
				int LinhaMax = 0;
				int antigaLinhaMax = 0;
				// Example: if column 1 has row 1 "4*" and row 3 "6*", row 3 is larger, so row 1
				// loses its star and (1, column 1) is recorded. A later equal weight loses to the
				// earlier one.
				for(int i = 1; i < matrizCopia.length; i++) {
					if(matrizCopia[i][j].contains("*")) {
						quantMaximos++;
						if(Integer.parseInt(matrizCopia[i][j].replace("*", "")) > valorMaximo) {
							antigaLinhaMax = LinhaMax;
							valorMaximo = Integer.parseInt(matrizCopia[i][j].replace("*", ""));
							LinhaMax = i;
							
							if(quantMaximos > 1) {
								matrizCopia[antigaLinhaMax][j] = matrizCopia[antigaLinhaMax][j].replace("*", "");
								linhasMaximosRemovidos.add(antigaLinhaMax);
								colunasMaximosRemovidos.add(j);
								
								if(maximosRemovidosNaLinha.isEmpty() || maximosRemovidosNaLinha.get(antigaLinhaMax) == null) {
									List<String> maximosRemovidos = new ArrayList<String>();
									maximosRemovidos.add(j + "");
									maximosRemovidosNaLinha.put(antigaLinhaMax, maximosRemovidos);
								}
								else { 
									List<String> maximosRemovidos = maximosRemovidosNaLinha.get(antigaLinhaMax);
									maximosRemovidos.add(j + "");
									maximosRemovidosNaLinha.put(antigaLinhaMax, maximosRemovidos);
								}
							}
						}
						else if(Integer.parseInt(matrizCopia[i][j].replace("*", "")) <= valorMaximo && quantMaximos > 1) {
							matrizCopia[i][j] = matrizCopia[i][j].replace("*", "");
							linhasMaximosRemovidos.add(i);
							colunasMaximosRemovidos.add(j);
							
							if(maximosRemovidosNaLinha.isEmpty() || maximosRemovidosNaLinha.get(i) == null) {
								List<String> maximosRemovidos = new ArrayList<String>();
								maximosRemovidos.add(j + "");
								maximosRemovidosNaLinha.put(i, maximosRemovidos);
							}
							else { 
								List<String> maximosRemovidos = maximosRemovidosNaLinha.get(i);
								maximosRemovidos.add(j + "");
								maximosRemovidosNaLinha.put(i, maximosRemovidos);
							}
						}						
					}
				}	
			}
			
			// Rows that lost a star carry a temporary label star while
			// Contextualizacao.contextualizaMapeamento replaces matrizCopia. That star is stripped
			// afterwards, before the next round.
			if(!linhasMaximosRemovidos.isEmpty()) {
				
				for(int linhaSemMaximo : linhasMaximosRemovidos) {
					if(!matrizCopia[linhaSemMaximo][0].contains("*")) {
						matrizCopia[linhaSemMaximo][0] += "*";
					}
				}
				
				matrizCopia = Contextualizacao.contextualizaMapeamento(matrizCopia);
				
				for(int linhaSemMaximo : linhasMaximosRemovidos) {
					matrizCopia[linhaSemMaximo][0] = matrizCopia[linhaSemMaximo][0].replace("*", "");
				}
			}
			
		}while(!linhasMaximosRemovidos.isEmpty());

		// Palavras-chave sem nenhum mapeamento ficam marcadas na primeira coluna
		for(int i = 1; i < matrizCopia.length; i++) {
			for(int j = 1; j < matrizCopia[0].length; j++) {
				if(matrizCopia[i][j].contains("*")) {
					mapeado = true;
					break;
				}
			}
			if(!mapeado) {
				matrizCopia[i][0] += "*";
			}
			mapeado = false;
		}
		
		return matrizCopia;
		 
	}

	/**
	 * Sums starred weights in rows whose label has no star. For example, row "nome" holding "7*"
	 * adds 7, while a row labelled "nome*" adds nothing; an unmarked matrix scores 0.
	 */
	public static int getPontuacao(String[][] matriz) {
		int pontuacao = 0;
		for(int i = 1; i < matriz.length; i++) {
			if(!matriz[i][0].contains("*")) {
				for(int j = 1; j < matriz[0].length; j++) {
					if(matriz[i][j].contains("*")) {
						pontuacao += Integer.parseInt(matriz[i][j].replace("*", ""));
					}
				}
			}
			
		}
		return pontuacao;
	}
	
	
	
}
