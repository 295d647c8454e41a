/*
 * Turns matrices that link query terms to schema columns or tables into one or more SQL SELECT
 * texts, then runs a chosen text and formats its rows. constroiInterpretacao first builds LIKE
 * filters from VW, then select, group by, order by and function text from SW, and collects every
 * table it touches. With several tables it asks ConstroiCaminhosJuncao and PossibilidadeDeCaminhos
 * for join paths and persists one candidate query per short path; with one table it persists a
 * single query. executaInterpretacao runs a query on the connection from Processamento and uses
 * two static sets to report repeated queries and repeated outputs.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import schemacrawler.schema.Column;
import schemacrawler.schema.ForeignKey;
import schemacrawler.schema.ForeignKeyColumnMap;
import schemacrawler.schema.IndexColumn;
import schemacrawler.schema.PrimaryKey;
import schemacrawler.schema.Schema;

public class Interpretacao {

	/**
	 * Exact query texts already passed to executaInterpretacao; a text is added before it runs, so
	 * a query that failed also counts as executed.
	 */
	static Set<String> interpretacoesExecutadas;
	/**
	 * Formatted result blocks already returned, compared by their full text, so two different
	 * queries with identical output count as a repeat.
	 */
	static Set<String> resultadosMostrados;

	/**
	 * Both sets are static and created only here, so each new instance clears the history shared
	 * by all callers, and executaInterpretacao needs an instance to have been built first.
	 */
	public Interpretacao() {
		interpretacoesExecutadas = new HashSet<String>();
		resultadosMostrados = new HashSet<String>();
	}

	/**
	 * In both matrices row 0 holds headers and column 0 holds terms; a cell containing "*" links
	 * its row's term to its column's header.
	 */
	public void constroiInterpretacao(String[][] SW, String[][] VW) throws SQLException {

		Resultado consultaSQL = new Resultado();
		consultaSQL.setMapeamentoSW(SW);
		consultaSQL.setMapeamentoVW(VW);

		// The id is the list size before adding, so ids run 0, 1, 2 while nothing is removed from
		// Processamento.resultados.
		consultaSQL.setId(Processamento.resultados.size());
		Processamento.addResultado(consultaSQL);

		// select and where start as their bare keywords so later equality checks against those
		// keywords tell whether anything was appended.
		String select = "select distinct";
		String from = "from";
		String where = "where";
		String groupBy = "";
		String orderBy = "";

		Schema schema = Processamento.getSchema();

		// Verificar se contem funcao ou ordenacao
		boolean consultaContemFuncaoAgregada = false;
		boolean consultaContemOrdenacao = false;

		// Pegar tabelas necessárias para conexão
		HashSet<String> tabelasNecessarias = new HashSet<String>();

		if (VW != null) {

			// Loops start at 1 to skip the headers, and rows whose term contains "*" are ignored.
			for (int linha = 1; linha < VW.length; linha++) {
				if (!VW[linha][0].contains("*")) {
					for (int coluna = 1; coluna < VW[0].length; coluna++) {

						if (VW[linha][coluna].contains("*")) {

							// The header needs at least two dots: "cliente.nome.x" gives tabela
							// "cliente" and atributo "cliente.nome".
							String tabela = VW[0][coluna].substring(0, VW[0][coluna].indexOf("."));

							tabelasNecessarias.add(tabela);

							String atributo = VW[0][coluna].replaceFirst(tabela + ".", "");
							atributo = atributo.substring(0, atributo.indexOf("."));
							atributo = tabela + "." + atributo;
							// remover aspas simples
							String[] valores = VW[linha][0].replaceAll("'", "").split(" ");
							if (valores.length > 1) {
								for (String valor : valores) {
									where = where + " " + atributo + " like '%" + valor + "%'" + " AND ";
								}

							} else {

								where = where + " " + atributo + " like '%" + valores[0] + "%'" + " AND ";
							}
								}
							}
						}
					}
				}

				// A header with a dot names a column; a header without one names a whole table.
				for (int linha = 1; linha < SW.length; linha++) {
					if (!SW[linha][0].contains("*")) {
						for (int coluna = 1; coluna < SW[0].length; coluna++) {
							if (SW[linha][coluna].contains("*")) {

								//Quando atributo da tabela
								if (SW[0][coluna].contains(".")) {

									String tabela = SW[0][coluna].substring(0, SW[0][coluna].indexOf("."));

									tabelasNecessarias.add(tabela);

									String atributo = SW[0][coluna];

									// groupBy is rebuilt from the full Processamento text on each
									// match, so when several terms match, only the last
									// replacement survives; orderBy behaves the same way.
									if (Processamento.getGroupBy().contains(SW[linha][0])) {

										groupBy = Processamento.getGroupBy().replace(SW[linha][0], atributo);

										// Verificar se contem funcao
										consultaContemFuncaoAgregada = true;
									}
									if (Processamento.getOrderBy().contains(SW[linha][0])) {

										orderBy = Processamento.getOrderBy().replace(SW[linha][0], atributo);
										// Verificar se contem ordenacao
										consultaContemOrdenacao = true;
									}

									// quando tem funcao no select
									if (Processamento.getFuncao().contains(SW[linha][0])) {
										// Function text takes the place of the plain column;
										// otherwise the column is selected only if the filters do
										// not already mention it.
										select = select + " " + Processamento.getFuncao().replace(SW[linha][0], atributo) + ",";
									} //verifica se o atributo ja esta contido do where
									else if (!where.contains(atributo)) {
										select = select + " " + atributo + ",";
									}
								} else {
									//quando atributo é uma tabela
									PrimaryKey chavePrimaria = schema.getTable(SW[0][coluna]).getPrimaryKey();

									IndexColumn[] colunas = chavePrimaria.getColumns();

									String chave = colunas[0].getFullName();

									chave = chave.replace(schema.getName() + ".", "");

									if (Processamento.getGroupBy().contains(SW[linha][0])) {

										groupBy = Processamento.getGroupBy().replace(SW[linha][0], chave);
										// Verificar se contem funcao
										consultaContemFuncaoAgregada = true;
									}

									if (Processamento.getOrderBy().contains(SW[linha][0])) {

										orderBy = Processamento.getOrderBy().replace(SW[linha][0], chave);
										// Verificar se contem ordenacao
										consultaContemOrdenacao = true;
									}

									if (Processamento.getFuncao().contains(SW[linha][0])) {
										select = select + " " + Processamento.getFuncao().replace(SW[linha][0], chave) + ",";
									}

									tabelasNecessarias.add(SW[0][coluna]);
								}
							}
						}
					}
				}

				consultaSQL.setTabelasNecessarias(tabelasNecessarias);

				// Two or more tables need join conditions before the query can be built.
				if (tabelasNecessarias.size() > 1) {

					List<String> permutacoesDasTabelas = new ArrayList<>();

					String permuta = "";

					for(String tabelaNece : tabelasNecessarias) {
						permuta += tabelaNece + " ";
					}

					permuta = permuta.substring(0, permuta.length() - 1);
					permutacoesDasTabelas.add(permuta);

					//				Controle de conexão já percorridas
					Set<String> tabelasUsadas = new HashSet<String>();
					List<String> chavesUsadas = new ArrayList<>();

					List<List<String>> possiveisSubCaminhos = new ArrayList<>();

					tabelasUsadas.removeAll(tabelasUsadas);

					// The iterator runs one step ahead of the for-each over the same unmodified
					// set, pairing each table with the next: for A, B, C the pairs are (A,B) and
					// (B,C).
					Iterator<String> iteraTabelas = tabelasNecessarias.iterator();
					iteraTabelas.next();
						for (String tabelaUsada : tabelasNecessarias) {

							tabelasUsadas.add(tabelaUsada);
							
							if(iteraTabelas.hasNext()) {
								
								possiveisSubCaminhos.add(ConstroiCaminhosJuncao.getCaminho(tabelaUsada, iteraTabelas.next()));
								
							}
						}
					
					List<String> possiveisCaminhos = PossibilidadeDeCaminhos.ConstroiCaminhosPossiveis(possiveisSubCaminhos, tabelasNecessarias);

					int idCaminho = 0;

					for (String caminho : possiveisCaminhos) {
						
						// Only paths of length 3 or less become queries, and idCaminho counts just
						// those, starting at 1.
						if(ConstroiCaminhosJuncao.getTamanhoCaminho(caminho) <= 3) {
							
						idCaminho ++;

						// Clearing the tables and keys of the previous path keeps its FROM entries
						// and joins out of this one.
						tabelasUsadas.removeAll(tabelasUsadas);
						chavesUsadas.removeAll(chavesUsadas);

						// Each token is a table name, a dot, then a foreign key name; the table
						// part is what goes into FROM.
						String[] tabelasCaminho = caminho.split(" ");

						int proximo = 1;

						String tabelaDestino;

						for (String tabelaCaminho : tabelasCaminho) {

							tabelaDestino = tabelaCaminho;

							if (!tabelasUsadas.contains(tabelaDestino.substring(0, tabelaDestino.indexOf(".")))) {
								tabelasUsadas.add(tabelaDestino.substring(0, tabelaDestino.indexOf(".")));
							}

							if (proximo != tabelasCaminho.length) {
								// The next token's table owns the foreign key, matched by name
								// ignoring case; each column pair is appended once as "pk = fk
								// AND", with chavesUsadas preventing duplicates.
								tabelaDestino = tabelasCaminho[proximo].substring(0, tabelasCaminho[proximo].indexOf("."));
								for (ForeignKey chave : schema.getTable(tabelaDestino).getForeignKeys()) {
									if (chave.getFullName().equalsIgnoreCase(tabelasCaminho[proximo].replaceFirst(tabelaDestino + ".", ""))) {
										for (ForeignKeyColumnMap mapeamento : chave.getColumnPairs()) {
											if (!chavesUsadas.contains(mapeamento.getPrimaryKeyColumn() + " = " + mapeamento.getForeignKeyColumn())) {
												chavesUsadas.add(mapeamento.getPrimaryKeyColumn() + " = " + mapeamento.getForeignKeyColumn());
												where = where + " " + (mapeamento.getPrimaryKeyColumn().getFullName().replaceFirst(schema + ".", "") + " = " + mapeamento.getForeignKeyColumn().getFullName().replaceFirst(schema + ".", "")) + " AND";
											}
										}
									}

								}
							}

							proximo++;
						}

						boolean selectSemAtributos = false;

						// When nothing was selected, every column of the path's tables that is not
						// already in where is selected; the flag restores the bare select
						// afterwards so the next path computes its own columns.
						if(select.equalsIgnoreCase("select distinct")) {
							selectSemAtributos = true;
							for(String tabelaUsada : tabelasUsadas) {
								for(Column coluna : schema.getTable(tabelaUsada).getColumns()) {
									if(!where.contains(coluna.getFullName().replaceFirst(schema + ".", ""))) {
										select = select + " " + coluna.getFullName().replaceFirst(schema + ".", "") + ",";
									}
								}
							}
						}

						for (String tabelaUsada : tabelasUsadas) {

							from = from + " " + tabelaUsada + ",";

						}

						if (select.endsWith(",")) {
							select = select.substring(0, select.length() - 1);
						}
						if (from.endsWith(",")) {
							from = from.substring(0, from.length() - 1);
						}

						where = where.substring(0, where.length() - 4);

						String interpretacao = select + "\r\n" + from + "\r\n" + where;

						if(consultaContemFuncaoAgregada) {
							interpretacao += "\r\n" + groupBy;
						}

						if(consultaContemOrdenacao) {
							interpretacao += "\r\n" + orderBy;
						}

						consultaSQL.setCaminhosPossiveis(possiveisCaminhos);

						// Every accepted path is stored as a separate candidate under the same
						// result id.
						Resultado.persisteResultado(consultaSQL.getId(), consultaSQL.getPontuacao(), idCaminho, caminho, (ConstroiCaminhosJuncao.getTamanhoCaminho(caminho)), interpretacao);

						if(selectSemAtributos) {
							select = "select distinct";
						}
						from = "from";
						// mantem apenas as condicoes de filtro (like) para o proximo caminho
						if (where.contains("\'")) {
							where = where.substring(0, where.lastIndexOf("%\'") + 6);
						} else {
							where = "where";
						}
						}
					}
				possiveisSubCaminhos.removeAll(possiveisSubCaminhos);
			} else {

				// With one table there are no joins, so a single query is stored with path id 1,
				// path text "null" and length 1.
				for (String tabelaUsada : tabelasNecessarias) {

					from = from + " " + tabelaUsada + ",";

				}

				if(select.equalsIgnoreCase("select distinct")) {

					for(String tabelaUsada : tabelasNecessarias) {

						for(Column coluna : schema.getTable(tabelaUsada).getColumns()) {
							if(!where.contains(coluna.getFullName().replaceFirst(schema + ".", ""))) {
								select = select + " " + coluna.getFullName().replaceFirst(schema + ".", "") + ",";
							}
						}
					}
				}

				if (select.endsWith(",")) {
					select = select.substring(0, select.length() - 1);
				}
				if (from.endsWith(",")) {
					from = from.substring(0, from.length() - 1);
				}

				// Without any filter, the where clause is left out.
				if(where.equalsIgnoreCase("where")) {

					String interpretacao = select + "\r\n" + from;

					if(consultaContemFuncaoAgregada) {
						interpretacao += "\r\n" + groupBy;
					}

					if(consultaContemOrdenacao) {
						interpretacao += "\r\n" + orderBy;
					}

					Resultado.persisteResultado(consultaSQL.getId(), consultaSQL.getPontuacao(), 1, "null", 1, interpretacao);

				} else {

					where = where.substring(0, where.length() - 4);

					String interpretacao = select + "\r\n" + from + "\r\n" + where;

					if(consultaContemFuncaoAgregada) {
						interpretacao += "\r\n" + groupBy;
					}

					if(consultaContemOrdenacao) {
						interpretacao += "\r\n" + orderBy;
					}

					Resultado.persisteResultado(consultaSQL.getId(), consultaSQL.getPontuacao(), 1, "null", 1, interpretacao);
				}

				}

						}

	/**
	 * Runs a query at most once per history and returns a text block with column names and rows, a
	 * repeat banner, or null on a query error.
	 */
	public static String executaInterpretacao(String interpretacao, String banco) throws SQLException {
		String resultado = "";

		if (!interpretacoesExecutadas.contains(interpretacao) ) {
			interpretacoesExecutadas.add(interpretacao);
			Connection connection = Processamento.getConnection();
			Statement statement = null;
			ResultSet rs = null;

			statement = connection.createStatement();
			// Selects the database by name on the same statement before the query runs.
			statement.executeQuery("use " + banco);
			interpretacao = interpretacao.replaceAll("\r\n", " ");
			try {
				// On failure a dialog shows the query and null is returned; the text is already
				// recorded, so a retry returns the "ja executada" banner.
				rs = statement.executeQuery(interpretacao);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "erro: " + e.getMessage() + "\n" + interpretacao);
				return null;
			}

			// Column labels are taken from the query text: everything before "from", minus "select
			// distinct " and all spaces, split on commas, so "select distinct a.x, b.y from t"
			// gives "a.x" and "b.y", which are then passed to getObject.
			String[] atributoSelect = interpretacao.substring(0, interpretacao.indexOf("from")).replace("select distinct ", "").replaceAll(" ", "").split(",");

			resultado += "\r\n";
			resultado += "RESULTADO";
			resultado += "\r\n";
			resultado += "-----------------------------------------------------";
			resultado += "\r\n";

			// The first row decides whether a header line is printed or the block reports "Nao
			// encontrado".
			if (rs.next()) {

				for (String atributo : atributoSelect) {
					resultado += atributo + " \t";
				}

				resultado += "\r\n";

				do {
					resultado += "\r\n";
					for (String atributo : atributoSelect) {
						if("rs.getObject(atributo)".length() > 14) {
							resultado += rs.getObject(atributo) + " \r\t";
						} else {
							resultado += rs.getObject(atributo) + " \r\t\t";
						}
					}
				} while (rs.next());

				resultado += "\r\n";

			} else {
				resultado += "Nao encontrado";
				resultado += "\r\n";             
			}

			resultado += "-----------------------------------------------------";
			resultado += "\r\n";

			// Empty results are returned without being recorded, so they are never reported as
			// repeated.
			if (resultado.contains("Nao encontrado")) {
				return resultado;
			} else {
				if (!resultadosMostrados.contains(resultado)) {
					resultadosMostrados.add(resultado);
					return resultado;
				} else {
					resultado = "\r\n" +
							"-----------------------------------------------------" + "\r\n" +
							"Resultado Repetido!" + "\r\n" +
							"-----------------------------------------------------"+ "\r\n";
					return resultado;
				}
			}
			
		} else {

			// A query text seen before gets this banner without touching the database.
			resultado = "\r\n" +
					"-----------------------------------------------------" + "\r\n" +
					"Interpretacao ja executada!" + "\r\n" +
					"-----------------------------------------------------"+ "\r\n";

		}

		return resultado;
	}

}
