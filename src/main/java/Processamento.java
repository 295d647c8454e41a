/*
 * Command-line entry that turns a keyword query into ranked SQL over MySQL databases and writes
 * the report to a timestamped file. main redirects standard output, reads the server catalog
 * through SchemaCrawler and recreates a scratch consultas database. It then splits the query into
 * keywords and, for each selected database, builds weight matrices, enumerates SW and VW mappings,
 * builds interpretations, ranks them and executes each ranked query. Static fields share the
 * connection, crawler options, current schema and the aggregate, order and group arguments with
 * other classes through getters, so main must set them before those classes read them.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import schemacrawler.schema.Database;
import schemacrawler.schema.Schema;
import schemacrawler.schemacrawler.SchemaCrawlerOptions;
import schemacrawler.schemacrawler.SchemaInfoLevel;
import schemacrawler.utility.SchemaCrawlerUtility;

public class Processamento {

	static Connection connection;
	static SchemaCrawlerOptions options;
	static Database database;
	static Schema schema;
	/**
	 * funcao, groupBy and orderBy are set from args[4], args[6] and args[5]; they stay empty until
	 * main parses the arguments.
	 */
	static String funcao = "";
	static String groupBy = "";
	static String orderBy = "";
	/**
	 * Filled through addResultado; main looks entries up by id when printing ranked rows.
	 */
	static List<Resultado> resultados = new ArrayList<Resultado>();

	public static void main(String[] args) throws Exception {
		long tempoInicial = System.currentTimeMillis();
		
		new File("outputs").mkdir();
		// Spaces and colons from Date.toString are replaced so the text can be used in a file
		// name; colons are not allowed in Windows file names.
		String path = "outputs//saida" + new Date().toString().replace(' ', '_').replace(':', '-') + ".txt";
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(path);
			// With autoflush on, every System.out print in the run goes to the file. On
			// FileNotFoundException the output stays on the console.
			System.setOut(new PrintStream(fileOutputStream, true, "UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 		

		options = new SchemaCrawlerOptions();
		options.setSchemaInfoLevel(SchemaInfoLevel.standard());

		connection = getMySqlConnection();
		// The catalog is read once for every schema on the server, and the schema for each
		// database is taken from it inside the loop.
		database = SchemaCrawlerUtility.getDatabase(connection, options);

		Statement statement = connection.createStatement();
		// Dropping first gives each run an empty resultados table, whose key rejects a second row
		// with the same banco, idMapeamento and idCaminho.
		statement.execute("drop database if exists consultas");
		statement.execute("create database consultas");
		statement.execute("use consultas");
		statement.execute("create table resultados(banco varchar(50), idMapeamento int, pontuacaoMapeamento int, idCaminho int, caminho text, tamanhoCaminho int, consulta text, primary key(banco, idMapeamento, idCaminho))");

		// Seven arguments are expected: query, language, value term, attribute, aggregate, order
		// and group. Fewer throws ArrayIndexOutOfBoundsException.
		String consulta = args[0];
		String idioma = args[1];
		String valor = args[2];
		String atributo = args[3];
		funcao = args[4];
		orderBy = args[5];
		groupBy = args[6];

		String[] palavrasChave;

		System.out.println("CONSULTA: " + consulta);
		System.out.println("IDIOMA: " + idioma);
		System.out.println("TERMO DE VALOR: " + valor);
		System.out.println("ATRIBUTO: " + atributo);
		System.out.println("FUNCAO AGREGACAO: " + funcao);
		System.out.println("FUNCAO ORDENACAO: " + orderBy);
		System.out.println("FUNCAO AGRUPAMENTO: " + groupBy);
		
		// Um termo de valor entre aspas entra como palavra-chave unica
		if (valor.contains("'")) {
			// Example: consulta "filmes ano" with valor "'Matrix 2'" splits into filmes, ano,
			// valor, and the first token equal to valor ignoring case becomes 'Matrix 2', kept
			// whole and in its case. If the query already contains the word valor, that earlier
			// token is the one replaced.
			String consultaCompleta = consulta + " " + "valor";
			palavrasChave = consultaCompleta.toLowerCase().split(" ");
			for (int i = 0; i < palavrasChave.length; i++) {
				if (palavrasChave[i].equalsIgnoreCase("valor")) {
					palavrasChave[i] = valor;
					break;
				}
			}
		} else {
			// Splitting on a single space turns consecutive spaces into empty tokens.
			palavrasChave = consulta.toLowerCase().split(" ");
		}

		// Arrays.asList wraps palavrasChave without copying it, so both printed lines show the
		// same tokens.
		List<String> consultaExpandida = Arrays.asList(palavrasChave);

		System.out.println("PALAVRAS-CHAVE: " + Arrays.toString(palavrasChave));

		System.out.println("CONSULTA EXPANDIDA: " + consultaExpandida);

		LinkedList<String> bancosSelecionados = SelecionaBD.selecao(consultaExpandida.toArray(new String[consultaExpandida.size()]));

		// An empty selection ends the process with status 0 before any database is searched.
		if(bancosSelecionados.isEmpty()) {
			System.out.println("Nao existem bancos com informacoes uteis para a consulta!");
			System.exit(0);
		}

		for (String banco : bancosSelecionados) {

			System.out.println();
			System.out.println("PESQUISANDO O BANCO " + banco);

			// The schema is stored in the static field so other classes read the current database
			// through getSchema.
			schema = database.getSchema(banco);

			// Index 0 is handled as the SW matrix and index 1 as VW. SW row 0, its label row, goes
			// to ConstroiCaminhosJuncao.
			ArrayList<String[][]> matrizDePesos = ConstroiMatrizDePesos.preenchePesosIntrisecos(palavrasChave);
			
			ConstroiCaminhosJuncao.relacionamentoEntreTabelas(matrizDePesos.get(0)[0]);
			
			System.out.println("MATRIZ DE PESOS");
			printaMatrizSW(matrizDePesos.get(0));
			printaMatrizVW(matrizDePesos.get(1));

			SelecaoMelhoresMapeamentos mapeamentos = new SelecaoMelhoresMapeamentos(matrizDePesos.get(0));

			List<String[][]> matrizesMapeamentosSW = SelecaoMelhoresMapeamentos.selecionaMelhoresMapeamentosSW(matrizDePesos.get(0));
			Interpretacao intepretacao = new Interpretacao();
			// Each SW mapping contextualizes the VW matrix separately, and every VW mapping
			// derived from it is paired with that SW mapping in one interpretation.
			for (String[][] mapeamentoSW : matrizesMapeamentosSW) {
				String[][] VWContextualizada = Contextualizacao.contextualizaVW(matrizDePesos.get(1), mapeamentoSW);
				mapeamentos = new SelecaoMelhoresMapeamentos(VWContextualizada);
				List<String[][]> matrizesMapeamentosVW = SelecaoMelhoresMapeamentos.selecionaMelhoresMapeamentosVW(VWContextualizada);
				for (String[][] mapeamentoVW : matrizesMapeamentosVW) {
					intepretacao.constroiInterpretacao(mapeamentoSW, mapeamentoVW);
				}
			}

			// Rows carry idMapeamento, caminho and consulta. The first rs.next() before the
			// do-while lets an empty ranking print a message instead.
			ResultSet rs = Ranking.constroiRanking();

			String resultadoSQL = "";
			boolean mostraTodosResultados = true;
			if (!rs.next()) {
				System.out.println("Nenhum resultado encontrado para o banco " + banco);
			} else {
				int numInterpretacao = 1;
				
				do {

					int idMapeamento = rs.getInt("idMapeamento");
					String caminho = rs.getString("caminho");
					String consultaSQL = rs.getString("consulta");

					// Backticks are stripped before execution, and the returned text is printed as
					// the query's result.
					resultadoSQL = Interpretacao.executaInterpretacao(consultaSQL.replace("`", ""), banco);

					// When mostraTodosResultados is false, rows whose result text contains any of
					// the three markers are skipped.
					if (mostraTodosResultados) {
						// A linear search finds the first Resultado with the row's id.
						// numInterpretacao counts only printed rows, and a row with no match
						// prints nothing.
						for (Resultado resultado : resultados) {
							if (resultado.getId() == idMapeamento) {

								System.out.println(numInterpretacao + "º MAPEAMENTO");
								System.out.println();

								numInterpretacao++;

								printaMapeamentoSW(resultado.getMapeamentoSW());
								// A null VW mapping means only SW marks exist, so only they are
								// listed.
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

								System.out.println("TABELAS NECESSARIAS PARA A CONSULTA: " + resultado.getTabelasNecessarias());
								// The join path is shown only when more than one table is needed.
								if (resultado.getTabelasNecessarias().size() > 1) {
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
						if (!resultadoSQL.contains("Resultado Repetido") && !resultadoSQL.contains("Interpretacao ja executada") && !resultadoSQL.contains("Nao encontrado")) {
							for (Resultado resultado : resultados) {
								if (resultado.getId() == idMapeamento) {

									System.out.println(numInterpretacao + "º MAPEAMENTO");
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

									System.out.println("TABELAS NECESSARIAS PARA A CONSULTA: " + resultado.getTabelasNecessarias());
									if (resultado.getTabelasNecessarias().size() > 1) {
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

					}

				} while (rs.next());

			}

		}

		// Elapsed time covers the whole run and goes to the output file when redirection
		// succeeded.
		long tempoFinal = System.currentTimeMillis();
		System.out.println("Tempo em millis: " + (tempoFinal - tempoInicial));

	}


	/**
	 * Prints tab-separated cells row by row, including the label row and column, and takes the
	 * column count from row 0; the other matrix printers use the same layout.
	 */
	public static void printaMatrizContextualizada(String[][] VWContextualizada) {
		System.out.println("MATRIZ VW CONTEXTUALIZADA:");
		for (int i = 0; i < VWContextualizada.length; i++) {
			for (int k = 0; k < VWContextualizada[0].length; k++) {
				System.out.print(VWContextualizada[i][k] + "\t");
			}
			System.out.println();
		}
		System.out.println();
	}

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

	private static void printaMapeamentoVW(String[][] mapeamentoVW) {
		System.out.println("MAPEAMENTO VW:");
		for (int i = 0; i < mapeamentoVW.length; i++) {
			for (int k = 0; k < mapeamentoVW[0].length; k++) {
				System.out.print(mapeamentoVW[i][k] + "\t");
			}
			System.out.println();
		}
		// The score comes from Mapeamento.getPontuacao, which ignores rows whose label is starred.
		System.out.println("PONTUACAO VW: " + Mapeamento.getPontuacao(mapeamentoVW));
		System.out.println();
	}

	private static void printaMapeamentoSW(String[][] mapeamento) {
		System.out.println("MAPEAMENTO SW:");
		for (int i = 0; i < mapeamento.length; i++) {
			for (int k = 0; k < mapeamento[0].length; k++) {
				System.out.print(mapeamento[i][k] + "\t");
			}
			System.out.println();
		}
		System.out.println("PONTUACAO SW: " + Mapeamento.getPontuacao(mapeamento));
		System.out.println();
	}

	/**
	 * For each row after the label row, prints its label and an arrow, then the column label of
	 * each starred cell. For example, row "ano" starred under column "titulo" prints "ano --->
	 * titulo". A row whose label is starred gets no arrow.
	 */
	private static void printaMapeamento(String[][] mapeamento) {
		for (int i = 0; i < mapeamento.length; i++) {
			if (i > 0 && !mapeamento[i][0].contains("*")) {
				System.out.print(mapeamento[i][0] + " ---> ");
			}
			for (int k = 0; k < mapeamento[0].length; k++) {
				if (i != 0 && k != 0 && mapeamento[i][k].contains("*")) {
					System.out.println(mapeamento[0][k]);
				}
			}
		}
	}


	/**
	 * These getters return null, or an empty string for the three argument fields, until main
	 * assigns them.
	 */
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

	public static Connection getMySqlConnection() throws Exception {
		// Connects to the server rather than to one database, because the database is chosen later
		// by use and getSchema. The password is read from the DB_PASSWORD environment variable,
		// and getenv returns null if it is unset.
		final String url = "jdbc:mysql://localhost/?autoReconnect=true&useSSL=false&useTimezone=true&serverTimezone=UTC";
		final String username = "root";
		final String password = System.getenv("DB_PASSWORD");
		final String driver = "com.mysql.cj.jdbc.Driver";
		Class.forName(driver);

		Connection conn = DriverManager.getConnection(url, username, password);
		return conn;
	}

}
