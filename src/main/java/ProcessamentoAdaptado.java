/*
 * Runs a keyword search over MySQL databases from the command line. The user's query is split into
 * keywords, and SelecionaBD picks the databases that hold matching information. For each chosen
 * database, the code builds the SW and VW weight matrices and derives join paths. It then selects
 * the best SW mappings, and for each one the VW mappings that become interpretations, whose ranked
 * SQL is executed and printed. The connection, crawled database, current schema, options and
 * aggregate, order and group arguments live in static fields that the getters expose, and
 * addResultado fills the shared resultados list that the printing loop later searches by id.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import schemacrawler.schema.Database;
import schemacrawler.schema.Schema;
import schemacrawler.schemacrawler.SchemaCrawlerOptions;
import schemacrawler.schemacrawler.SchemaInfoLevel;
import schemacrawler.utility.SchemaCrawlerUtility;

//Classe Main
//Esta classe obtem a entrada do usuario (consulta e idioma),
//selecionando os bancos que tem informacoes sobre a consulta.
//Apos isso, para cada banco, ele vai:
// 1) construir a matriz de pesos
// 2) obter os caminhos possiveis
// 3) selecionar os melhores mapeamentos
// 4) constroi a ranquificacao dos resultados e apresenta.
public class ProcessamentoAdaptado extends Processamento {

	public static void main(String[] args) throws Exception {

		// The start time is taken before the output file, the schema crawl and the rebuild of the
		// consultas database, so the elapsed time printed at the end covers the whole run.
		long tempoInicial = System.currentTimeMillis();
		
		new File("outputs").mkdir();
		
		// Spaces and colons from Date.toString() are replaced so the timestamp can be used in a
		// file name.
		String path = "outputs//saida" + new Date().toString().replace(' ', '_').replace(':', '-') + ".txt";
		
		FileOutputStream fileOutputStream = null;
		// If the file cannot be opened, the stack trace is printed and output stays on the
		// console. With autoflush set to true, every println reaches the file at once.
		try {
			fileOutputStream = new FileOutputStream(path);
			System.setOut(new PrintStream(fileOutputStream, true, "UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		options = new SchemaCrawlerOptions();
		options.setSchemaInfoLevel(SchemaInfoLevel.standard());

		// --------------------PREPARACAO PARA AS CONSULTAS----------------------------

		connection = getMySqlConnection();
		// The schema snapshot is crawled once, before consultas is dropped and recreated, so later
		// getSchema(banco) lookups see the schemas as they were at this point.
		database = SchemaCrawlerUtility.getDatabase(connection, options);

		// recria o banco consultas e a tabela de resultados
		Statement statement = connection.createStatement();
		// resultados starts empty on every run. Its key (banco, idMapeamento, idCaminho) allows
		// one row per join path of each mapping in each database.
		statement.execute("drop database if exists consultas");
		statement.execute("create database consultas");
		statement.execute("use consultas");
		statement.execute(
				"create table resultados(banco varchar(50), idMapeamento int, pontuacaoMapeamento int, idCaminho int, caminho text, tamanhoCaminho int, consulta text, primary key(banco, idMapeamento, idCaminho))");

		// ----------------------------------------------------------------------------------------------------

			// entrada para consultas e opcoes pelos argumentos
			String consulta, idioma;
			// Five arguments are required in this order: query, language, aggregate function,
			// order-by and group-by. Fewer than five throws ArrayIndexOutOfBoundsException before
			// anything is printed.
			consulta = args[0];
			idioma = args[1];
			funcao = args[2];
			orderBy = args[3];
			groupBy = args[4];

			System.out.println("CONSULTA: " + consulta);
			System.out.println("IDIOMA: " + idioma);
			System.out.println("FUNCAO AGREGACAO: " + funcao);
			System.out.println("FUNCAO ORDENACAO: " + orderBy);
			System.out.println("FUNCAO AGRUPAMENTO: " + groupBy);

	
			String[] palavrasChave;

			// pre-processamento na entrada do usuario (divisao por espacos e identificação dos valores)
			if (consulta.indexOf("'") != consulta.lastIndexOf("'")) {
				int indiceValor = consulta.indexOf("'", consulta.indexOf("'") + 1);
				String valor = consulta.substring(consulta.indexOf("'"), indiceValor + 1);
				consulta = consulta.replace(valor, "valor");
				palavrasChave = consulta.toLowerCase().split(" ");
					
				for (int i = 0; i < palavrasChave.length; i++) {
					// Only the first "valor" token gets the span back, with its original case and
					// spaces.
					if(palavrasChave[i].equalsIgnoreCase("valor")) {
						palavrasChave[i] = valor;
						break;
					}
				}
			} else {
				palavrasChave = consulta.toLowerCase().split(" ");
			}
			
			// This is a fixed-size view over palavrasChave. It is printed and passed to database
			// selection as is, with no synonym expansion.
			List<String> consultaExpandida = Arrays.asList(palavrasChave);
			
			System.out.println("CONSULTA EXPANDIDA: " + consultaExpandida);

			// CHAMA SELECAO PARA PRODUZIR O VETOR DE BANCOS
			
			LinkedList<String> bancosSelecionados = SelecionaBD.selecao(consultaExpandida.toArray(new String[consultaExpandida.size()]));
			
			// With no candidate database the program exits here, so the elapsed time is never
			// printed.
			if (bancosSelecionados.isEmpty()) {
				System.out.println("Nao existem bancos com informacoes uteis para a consulta!");
				System.exit(0);
			}

			// PARA CADA BANCO SELECIONADO
			for (String banco : bancosSelecionados) {

				System.out.println();
				System.out.println("PESQUISANDO O BANCO " + banco);
				// The static schema is set for this database before the weight matrices and join
				// paths are built.
				schema = database.getSchema(banco);
				// CONSTROI MATRIZ DE PESOS, SEJA SW e VW
				ArrayList<String[][]> matrizDePesos = ConstroiMatrizDePesos.preenchePesosIntrisecos(palavrasChave);

				// CONSTROI CAMINHOS DE JUNCAO
				ConstroiCaminhosJuncao.relacionamentoEntreTabelas(matrizDePesos.get(0)[0]);

				System.out.println("MATRIZ DE PESOS");
				printaMatrizSW(matrizDePesos.get(0));
				printaMatrizVW(matrizDePesos.get(1));

				// para cada mapeamento de SW: 1) gera uma matriz VW contextualizada em cima da SW;
				// 2) para essa VW contextualizada seleciona os melhores mapeamentos VW's

				// cria objeto para selecionar melhores mapeamentos em SW
				SelecaoMelhoresMapeamentos mapeamentos = new SelecaoMelhoresMapeamentos(matrizDePesos.get(0));
				// seleciona os melhores para SW
				List<String[][]> mapeamentosSelecionadosSW = SelecaoMelhoresMapeamentos
						.selecionaMelhoresMapeamentosSW(matrizDePesos.get(0));
				// para cada mapeamento na lista de mapeamentos de SW
				Interpretacao intepretacao = new Interpretacao();
				// The SW selection already turns every mapping with all keywords mapped into an
				// interpretation with a null VW. So this list holds only mappings that still have
				// keywords marked with an asterisk.
				for (String[][] mapeamento : mapeamentosSelecionadosSW) {
					// contextualiza a vw em cima da sw
					String[][] VWContextualizada = Contextualizacao.contextualizaVW(matrizDePesos.get(1), mapeamento);
					// para essa vw contextualizada selecione os melhores mapeamentos

					mapeamentos = new SelecaoMelhoresMapeamentos(VWContextualizada);
					// A new SelecaoMelhoresMapeamentos must be built first. Its constructor clears
					// the static list of generated mappings and stores the contextualised matrix
					// and its best score, and the static selection method reads both.
					List<String[][]> mapeamentosSelecionadosVW = SelecaoMelhoresMapeamentos
							.selecionaMelhoresMapeamentosVW(VWContextualizada);
					// The VW selection returns the VW mappings generated in this round. Each is
					// paired with the current SW mapping to form an interpretation.
					for (String[][] mapeamentoVW : mapeamentosSelecionadosVW) {
						intepretacao.constroiInterpretacao(mapeamento, mapeamentoVW);
					}
				}

				// constroi e imprime o ranking
				ResultSet rs = Ranking.constroiRanking();
				String resultadoSQL = "";
				// While this stays true, every ranked row is printed. The else branch instead
				// drops rows whose execution message marks them as repeated or not found.
				boolean mostraTodosResultados = true;

				// The first row is read before the do-while, so an empty ranking is reported and
				// the first row is not skipped.
				if (!rs.next()) {
					System.out.println("Nenhum resultado encontrado para o banco " + banco);
				} else {
					int numInterpretacao = 1;
					// mostra tudo ou apenas resultados diferentes
					do {
						int idMapeamento = rs.getInt("idMapeamento");
						String caminho = rs.getString("caminho");
						String consultaSQL = rs.getString("consulta");

						// Backticks are stripped only from the SQL that is executed; the printed
						// query keeps them.
						resultadoSQL = Interpretacao.executaInterpretacao(consultaSQL.replace("`", ""),banco);

						if (mostraTodosResultados) {
							// The ranked row is linked to its Resultado by idMapeamento. The break
							// prints only the first match.
							for (Resultado resultado : resultados) {
								if (resultado.getId() == idMapeamento) {
									System.out.println(numInterpretacao + "\u00ba MAPEAMENTO");
									System.out.println();
									numInterpretacao++;

									printaMapeamentoSW(resultado.getMapeamentoSW());

									// A null VW mapping means every keyword was mapped in SW, so
									// only the SW mapping is shown.
									if (resultado.getMapeamentoVW() != null) {
										printaMapeamentoVW(resultado.getMapeamentoVW());
										System.out.println("MAPEAMENTO DAS PALAVRAS-CHAVE:");
										printaMapeamento(resultado.getMapeamentoSW());
										printaMapeamento(resultado.getMapeamentoVW());
									} else {
										System.out.println("MAPEAMENTO DAS PALAVRAS-CHAVE:");
										printaMapeamento(resultado.getMapeamentoSW());
									}

									System.out.println();
									System.out
											.println("TABELAS NECESSARIAS PARA A CONSULTA: " + resultado.getTabelasNecessarias());
									// The join path is printed only when the query needs more than
									// one table.
									if(resultado.getTabelasNecessarias().size() > 1) {
										System.out.println("EXECUCAO DO CAMINHO: " + caminho);
									}
									System.out.println();
									System.out.println("CONSULTA SQL: " + consultaSQL);
									System.out.println();
									System.out.println(resultadoSQL);

									break;
								}
							}
						} else {
							// se for interpretacao repetida ou nao encontrada para por esse mapeamento
							if (resultadoSQL.contains("Resultado Repetido")
									|| resultadoSQL.contains("Interpretacao ja executada")
									|| resultadoSQL.contains("Nao encontrado"))
								continue;

							// Skipped rows do not advance numInterpretacao, so the printed
							// mappings stay numbered one after another.
							for (Resultado resultado : resultados) {
								if (resultado.getId() == idMapeamento) {
									System.out.println(numInterpretacao + "\u00ba MAPEAMENTO");
									System.out.println();
									numInterpretacao++;

									printaMapeamentoSW(resultado.getMapeamentoSW());

									if (resultado.getMapeamentoVW() != null) {
										printaMapeamentoVW(resultado.getMapeamentoVW());
										System.out.println("MAPEAMENTO DAS PALAVRAS-CHAVE:");
										printaMapeamento(resultado.getMapeamentoSW());
										printaMapeamento(resultado.getMapeamentoVW());
									} else {
										System.out.println("MAPEAMENTO DAS PALAVRAS-CHAVE:");
										printaMapeamento(resultado.getMapeamentoSW());
									}

									System.out.println();
									System.out
											.println("TABELAS NECESSARIAS PARA A CONSULTA: " + resultado.getTabelasNecessarias());
									if(resultado.getTabelasNecessarias().size() > 1) {
										System.out.println("EXECUCAO DO CAMINHO: " + caminho);
									}
									System.out.println();
									System.out.println("CONSULTA SQL: " + consultaSQL);
									System.out.println();
									System.out.println(resultadoSQL);

									break;
								}
							}
						}
					} while (rs.next());

				}
			}

		long tempoFinal = System.currentTimeMillis();
		// The elapsed time is written to the output file, not the console.
		System.out.println("Tempo em millis: " + (tempoFinal - tempoInicial));
	}
	
	/**
	 * Collects characters from one past the end of the first occurrence of funcao up to the next
	 * space. For example, "max salario de" with "max" starts at 0+3+1=4 and returns "salario". If
	 * funcao is absent, the scan starts at funcao.length().
	 */
	private static String encontraAtributo(String consulta, String funcao) {	
		String atributo = "";
		for(int posicaoCaracter=consulta.indexOf(funcao)+funcao.length()+1; posicaoCaracter<consulta.length(); posicaoCaracter++) {
			if(consulta.charAt(posicaoCaracter) == ' ')
				break;
			atributo += consulta.charAt(posicaoCaracter);
		}
		
		return atributo;
	}

	/**
	 * Each keyword except the value placeholder is replaced by the synsets that Ontologia returns,
	 * all flattened into one list in keyword order.
	 */
	private static ArrayList<String> expandeConsulta(String[] palavrasChave) throws IOException {
		ArrayList<String> consultaExpandida = new ArrayList<String>();
		Ontologia dicSin = new Ontologia();

		for (String palavra : palavrasChave) {
			if(!palavra.equalsIgnoreCase("valor")) {
				String[] sinonimos = dicSin.getSynsets(palavra);
				for (String sin : sinonimos) {
					consultaExpandida.add(sin);
				}
			}
		}
		return consultaExpandida;

	}

	// imprime a matriz VW contextualizada
	public static void printaMatrizContextualizada(String[][] VWContextualizada) {
		System.out.println("MATRIZ VW CONTEXTUALIZADA:");
		// The column count comes from row 0, so every row is expected to be at least that long.
		for (int i = 0; i < VWContextualizada.length; i++) {
			for (int k = 0; k < VWContextualizada[0].length; k++) {
				System.out.print(VWContextualizada[i][k] + "\t");
			}
			System.out.println();
		}
		System.out.println();
	}

	// imprime matriz SW
	private static void printaMatrizSW(String[][] SW) {
		System.out.println();
		System.out.println("MATRIZ SW:");
		for (int i = 0; i < SW.length; i++) {
			for (int k = 0; k < SW[0].length; k++) {
				System.out.print(SW[i][k] + "\t");
			}
			System.out.println();
		}
		System.out.println();
	}

	// imprime matriz VW
	private static void printaMatrizVW(String[][] VW) {
		System.out.println();
		System.out.println("MATRIZ VW:");
		for (int i = 0; i < VW.length; i++) {
			for (int k = 0; k < VW[0].length; k++) {
				System.out.print(VW[i][k] + "\t");
			}
			System.out.println();
		}
		System.out.println();
	}

	// Imprime mapeamento VW
	private static void printaMapeamentoVW(String[][] mapeamentoVW) {
		System.out.println("MAPEAMENTO VW:");
		int i, k;
		for (i = 0; i < mapeamentoVW.length; i++) {
			for (k = 0; k < mapeamentoVW[0].length; k++) {
				System.out.print(mapeamentoVW[i][k] + "\t");
			}
			System.out.println();
		}
		// The score is the one Mapeamento computes for this mapping, the same measure the
		// selection compares against ninety percent of the best.
		System.out.println("PONTUACAO VW: " + Mapeamento.getPontuacao(mapeamentoVW));
		System.out.println();
	}

	private static void printaMapeamentoSW(String[][] mapeamento) {
		System.out.println("MAPEAMENTO SW:");
		int i, k;
		for (i = 0; i < mapeamento.length; i++) {
			for (k = 0; k < mapeamento[0].length; k++) {
				System.out.print(mapeamento[i][k] + "\t");
			}
			System.out.println();
		}
		System.out.println("PONTUACAO SW: " + Mapeamento.getPontuacao(mapeamento));
		System.out.println();
	}

	private static void printaMapeamento(String[][] mapeamento) {
		int i, k;
		for (i = 0; i < mapeamento.length; i++) {
			// Row 0 holds column labels and column 0 holds keywords. Each keyword not marked with
			// an asterisk is printed with an arrow, followed by the label of every column in its
			// row that carries an asterisk.
			if (i > 0 && !mapeamento[i][0].contains("*"))
				System.out.print(mapeamento[i][0] + " ---> ");
			for (k = 0; k < mapeamento[0].length; k++) {
				if (i != 0 && k != 0 && mapeamento[i][k].contains("*"))
					System.out.println(mapeamento[0][k]);
			}
		}
	}

	// getters
	public static Connection getConnection() {
		return connection;
	}

	public static SchemaCrawlerOptions getOptions() {
		return options;
	}

	public static Schema getSchema() {
		return schema;
	}

	public static String getFuncao() {
		return funcao;
	}

	public static String getGroupBy() {
		return groupBy;
	}

	public static String getOrderBy() {
		return orderBy;
	}

	public static void addResultado(Resultado resultado) {
		resultados.add(resultado);
	}

	// conecta ao banco de dados mysql
	public static Connection getMySqlConnection() throws Exception {
		// No database is named in the URL, so schemas are reached by name and "use consultas"
		// chooses the working one.
		String url = "jdbc:mysql://localhost/?autoReconnect=true&useSSL=false&useTimezone=true&serverTimezone=UTC";
		String username = "root";
		// The password is read from the environment and passed to the driver unchanged.
		String password = System.getenv("DB_PASSWORD");

		
		String driver = "com.mysql.cj.jdbc.Driver";
		// Loading the driver class registers it with DriverManager before getConnection is called.
		Class.forName(driver);

		Connection conn = DriverManager.getConnection(url, username, password);
		return conn;
	}
}
