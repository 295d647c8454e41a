import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * All state is static and shared, so only one selection can run at a time. The constructor must be
 * called first for each matrix.
 */
public class SelecaoMelhoresMapeamentos {
	static String[][] matrizOriginalSW;
	static int pontuacaoMaxima;
	static int pontuacao;
	static int quantidadePalavrasMapeadas = 0;
	static List<String[][]> mapeamentosSelecionadosSW;
	static List<String[][]> mapeamentosJaGerados = new ArrayList<String[][]>();
	static boolean iguais;
	static boolean elementoDiferente;
	static Interpretacao interpretacao = new Interpretacao();

	public SelecaoMelhoresMapeamentos(String[][] matriz) {
		mapeamentosSelecionadosSW = new ArrayList<String[][]>();
		// The history is cleared so that mappings from the previous matrix do not end this
		// selection.
		mapeamentosJaGerados.removeAll(mapeamentosJaGerados);

		matrizOriginalSW = matriz;
		String[][] mapeamento = Mapeamento.mapeiaPalavrasChave(matriz);

		// Selection keeps going while the score stays above 90% of this best score. For example,
		// with a maximum of 50 it continues while the score is above 45.
		pontuacaoMaxima = Mapeamento.getPontuacao(mapeamento);
		pontuacao = 0;

		iguais = false;
		elementoDiferente = false;
	}

	// executa a selecao dos melhores mapeamentos em SW
	static int cont = 0;
	/**
	 * cont and cont2 count loop passes and are never reset by the constructor.
	 */
	static int cont2 = 0;

	public static List<String[][]> selecionaMelhoresMapeamentosSW(String[][] SW) throws SQLException {
		String[][] mapeamentoSW = Mapeamento.mapeiaPalavrasChave(SW);

		pontuacao = Mapeamento.getPontuacao(mapeamentoSW);

		// pontuacao is overwritten by the nested calls from geraNovoMapeamento, so this condition
		// reads their last score. On a second pass, mapeamentoSW is already in the history, so the
		// call returns.
		while (pontuacao > (pontuacaoMaxima * 0.9)) {

			cont2++;

			// para ver se o mapeamento ja foi gerado
			for (String[][] matrizExistente : mapeamentosJaGerados) {
				iguais = false;

				elementoDiferente = verificaIgualdadeMatrizes(mapeamentoSW, matrizExistente);

				if (elementoDiferente == false) {
					iguais = true;
					break;
				}
			}
			// verifica se o novo mapeamento eh igual a algum dos ja gerados, se for o
			// caso encerra a selecao
			if (iguais) {
				return mapeamentosSelecionadosSW;
			}

			mapeamentosJaGerados.add(mapeamentoSW);

			quantidadePalavrasMapeadas = quantidadePalavrasMapeadas(mapeamentoSW);

			// se nenhuma palavra-chave ficou marcada com *
			if (quantidadePalavrasMapeadas == mapeamentoSW.length - 1) {
				interpretacao.constroiInterpretacao(mapeamentoSW, null);
			} else {
				mapeamentosSelecionadosSW.add(mapeamentoSW);
			}

			geraNovoMapeamento(mapeamentoSW, false);
		}

		return mapeamentosSelecionadosSW;
	}

	// gerar novo mapeamento com base no melhor mapeamento obtido até o momento
	public static void geraNovoMapeamento(String[][] mapeamento, boolean VW) throws SQLException {

		/*
		 * para cada palavra-chave, as posicoes marcadas com * na sua linha e as
		 * posicoes negativas do mapeamento recebem -100 numa copia da matriz original,
		 * e a selecao dos melhores mapeamentos eh refeita sobre essa copia
		 */

		for (int i = 1; i < mapeamento.length; i++) { // percorre a linha
			if (mapeamento[i][0].contains("*")) // evita analisar as palavras-chave marcadas com *
				continue;
			else {
				// A fresh copy is made for each keyword so that penalties from one keyword do not
				// carry over to the next.
				String[][] matrizTemporaria = new String[mapeamento.length][mapeamento[0].length]; // cria uma matriz
																									// temporária a ser
																									// utilizada

				for (int j = 0; j < mapeamento.length; j++) {
					for (int k = 0; k < mapeamento[0].length; k++) {
						// Cells that contain "-", meaning negative cells of the mapping, get -100
						// for every keyword. The copy is taken from the matrix given to the
						// constructor, which is the contextualized VW when VW is true.
						if (j != 0 && k != 0 && mapeamento[j][k].contains("-"))
							matrizTemporaria[j][k] = "-100";
						else
							matrizTemporaria[j][k] = matrizOriginalSW[j][k];
					}
				}

				for (int p = 1; p < mapeamento[0].length; p++) {
					if (mapeamento[i][p].contains("*"))
						matrizTemporaria[i][p] = "-100";
				}

				if (VW)
					selecionaMelhoresMapeamentosVW(matrizTemporaria);
				else
					selecionaMelhoresMapeamentosSW(matrizTemporaria);

			}
		}
	}

	private static int quantidadePalavrasMapeadas(String[][] mapeamentoSW) {
		quantidadePalavrasMapeadas = 0;
		for (int i = 1; i < mapeamentoSW.length; i++) {
			if (mapeamentoSW[i][0].contains("*"))
				continue;
			else
				quantidadePalavrasMapeadas++;
		}

		return quantidadePalavrasMapeadas;
	}

	private static boolean verificaIgualdadeMatrizes(String[][] mapeamento, String[][] matrizExistente) {
		elementoDiferente = false;
		for (int i = 1; i < matrizExistente.length; i++) {
			for (int j = 1; j < matrizExistente[0].length; j++) {
				if (!matrizExistente[i][j].equalsIgnoreCase(mapeamento[i][j])) {
					elementoDiferente = true;
					break;
				}
			}
			if (elementoDiferente)
				break;
		}

		return elementoDiferente;
	}

	// executa a selecao dos melhores mapeamentos em VW
	public static List<String[][]> selecionaMelhoresMapeamentosVW(String[][] VW) throws SQLException {

		// Unlike the SW selection, there is no check for unmarked keywords here, and every mapping
		// generated is returned through the history list.
		String[][] mapeamentoVW = Mapeamento.mapeiaPalavrasChave(VW);
		pontuacao = Mapeamento.getPontuacao(mapeamentoVW);

		while (pontuacao > (pontuacaoMaxima * 0.9)) {

			cont++;

			// para ver se o mapeamento ja foi gerado
			for (String[][] matrizExistente : mapeamentosJaGerados) {
				iguais = false;

				elementoDiferente = verificaIgualdadeMatrizes(mapeamentoVW, matrizExistente);

				if (elementoDiferente == false) {
					iguais = true;
					break;
				}
			}

			// verifica se o novo mapeamento eh igual a algum dos ja gerados, se for o
			// caso encerra a selecao
			if (iguais)
				return mapeamentosJaGerados;

			mapeamentosJaGerados.add(mapeamentoVW);

			geraNovoMapeamento(mapeamentoVW, true);
		}

		return mapeamentosJaGerados;
	}

}
