/*
 * Integration tests that run the program's mains against the local database server, read the
 * report each main writes into outputs/ and check its text. Before any test, the catalog and
 * example scripts are loaded and three main runs are captured. A fourth database, filmes, is built
 * with mixed-case names and no foreign keys, and it is registered in repositorio.tme only while
 * its main runs. The captured reports sit in static fields that the tests search, and a few tests
 * run one more main of their own. Reports mix \r\n and \n line endings, so the expected strings
 * reproduce both exactly.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.HeadlessException;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Um teste por trabalho de JOBS.md, pelos mains e pelo relatorio que escrevem em outputs/
class TrabalhosTest {

	/**
	 * Lets a lambda that calls a main throwing checked exceptions be passed to relatorio.
	 */
	interface Execucao {
		void executa() throws Exception;
	}

	/**
	 * Filled once in executaOsMains and only read by the tests.
	 */
	static String relatorioProcessamento;
	static String relatorioAdaptado;
	static String relatorioDoisBancos;
	static String relatorioFilmes;

	// carrega o catalogo e o exemplo no servidor local
	static void carregaExemplo() throws Exception {
		// Reuses the shared static connection and opens one only if none exists yet. RegrasTest
		// calls this method before any main has run.
		if (Processamento.connection == null) {
			Processamento.connection = Processamento.getMySqlConnection();
		}
		Statement statement = Processamento.connection.createStatement();
		for (String arquivo : new String[] { "sql/repositorio.sql", "sql/exemplo.sql" }) {
			// Splits on a semicolon followed by optional whitespace and a newline, so a semicolon
			// in the middle of a line does not split a statement. Blank pieces, such as the one
			// after the final semicolon, are skipped.
			for (String comando : Files.readString(Path.of(arquivo)).split(";\\s*\n")) {
				if (!comando.isBlank()) {
					statement.execute(comando);
				}
			}
		}
	}

	// executa um main e devolve o relatorio mais recente de outputs/
	static String relatorio(Execucao main) throws Exception {
		// A main may redirect System.out, so the original stream is put back even when the main
		// throws.
		PrintStream saida = System.out;
		try {
			main.executa();
		} finally {
			System.setOut(saida);
		}
		// The report is taken to be the file in outputs/ with the latest modification time, which
		// should be the one the main just wrote.
		File[] relatorios = new File("outputs").listFiles();
		File recente = Collections.max(Arrays.asList(relatorios), Comparator.comparingLong(File::lastModified));
		return Files.readString(recente.toPath());
	}

	// peso da palavra-chave na coluna da matriz (SW ou VW) do relatorio
	static String peso(String relatorio, String matriz, String palavra, String coluna) {
		List<String> linhas = Arrays.asList(relatorio.substring(relatorio.indexOf(matriz)).split("\n"));
		int indice = Arrays.asList(linhas.get(1).split("\t")).indexOf(coluna);
		for (String linha : linhas) {
			// Matching the keyword plus a tab keeps "film" from matching a longer word. The first
			// matching line wins, and null is returned when no line matches.
			if (linha.startsWith(palavra + "\t")) {
				return linha.split("\t")[indice];
			}
		}
		return null;
	}

	@BeforeAll
	static void executaOsMains() throws Exception {
		carregaExemplo();
		// Processamento takes seven arguments and ProcessamentoAdaptado five. Both take the
		// keyword text first and the language second.
		relatorioProcessamento = relatorio(() -> Processamento.main(new String[] { "film actor", "en", "'Tom Hanks'", "", "", "order by film", "" }));
		relatorioAdaptado = relatorio(() -> ProcessamentoAdaptado.main(new String[] { "film actor 'Tom Hanks'", "en", "count(actor)", "order by film", "group by film" }));
		relatorioDoisBancos = relatorio(() -> Processamento.main(new String[] { "actor movie", "en", "", "", "", "", "" }));
		// banco sem metadados no catalogo, com maiusculas nos nomes e tabelas sem chaves estrangeiras
		Statement statement = Processamento.connection.createStatement();
		// Builds filmes with two unrelated tables and registers it in the catalog. The replace
		// statement keeps a rerun from adding a second row.
		for (String comando : new String[] { "drop database if exists filmes", "create database filmes",
				"create table filmes.Award (id int primary key, category varchar(50))",
				"create table filmes.Film (id int primary key, title varchar(50))",
				"insert into filmes.Film values (1, 'Jaws'), (2, 'Cast Away')",
				"replace into repositorio.tme (dc_identifier, dispquery) values ('filmes', 'true')" }) {
			statement.execute(comando);
		}
		// The catalog row is removed in finally, so filmes cannot affect database selection in
		// later runs even if its main fails.
		try {
			relatorioFilmes = relatorio(() -> Processamento.main(new String[] { "film title", "en", "'Jaws'", "", "", "", "" }));
		} finally {
			statement.execute("delete from repositorio.tme where dc_identifier = 'filmes'");
		}
	}

	@Test
	void processamentoEscreveORelatorio() {
		assertTrue(relatorioProcessamento.contains("PALAVRAS-CHAVE: [film, actor, 'Tom Hanks']"));
		assertTrue(relatorioProcessamento.contains("PESQUISANDO O BANCO cinema"));
		assertTrue(relatorioProcessamento.contains("MATRIZ SW:"));
		assertTrue(relatorioProcessamento.contains("MATRIZ VW:"));
		assertTrue(relatorioProcessamento.contains("TABELAS NECESSARIAS PARA A CONSULTA: [actor, movie]"));
		assertTrue(relatorioProcessamento.contains("CONSULTA SQL: select distinct actor.birth, movie.title"));
		// The where line ends with \r\n, but the order by line ends with \n alone.
		assertTrue(relatorioProcessamento.contains("movie.id = casting.movie_id\r\norder by movie.id\n"));
		assertTrue(relatorioProcessamento.indexOf("Forrest Gump") < relatorioProcessamento.indexOf("Cast Away"));
	}

	@Test
	void processamentoAdaptadoSeparaOValorEntreAspas() throws Exception {
		assertTrue(relatorioAdaptado.contains("CONSULTA EXPANDIDA: [film, actor, 'Tom Hanks']"));
		// The quoted 'Tom Hanks' is split into words, and each word becomes its own like condition
		// on actor.name.
		assertTrue(relatorioAdaptado.contains("where actor.name like '%tom%' AND  actor.name like '%hanks%'"));
		assertTrue(relatorioAdaptado.contains("PESQUISANDO O BANCO cinema"));
		assertTrue(relatorioAdaptado.contains("RESULTADO\r\n-----------------------------------------------------\r\ncount(actor.id) \t\r\n\r\n1 \r\t"));
		// um apostrofo sozinho nao abre um valor
		String apostrofo = relatorio(() -> ProcessamentoAdaptado.main(new String[] { "director's movie", "en", "", "", "" }));
		assertTrue(apostrofo.contains("CONSULTA EXPANDIDA: [director's, movie]"));
		assertTrue(apostrofo.contains("director's ---> director\nmovie ---> movie"));
	}

	@Test
	void selecionaEOrdenaOsBancos() throws Exception {
		// Each useful database is listed with a count and ranked from highest to lowest, and
		// databases are searched in ranking order. arquivo, which has no count, never appears.
		assertTrue(relatorioDoisBancos.contains("cinema=4"));
		assertTrue(relatorioDoisBancos.contains("livraria=1"));
		assertFalse(relatorioDoisBancos.contains("arquivo"));
		assertTrue(relatorioDoisBancos.contains("RANKING DOS BANCOS: [cinema, livraria]"));
		assertTrue(relatorioDoisBancos.indexOf("PESQUISANDO O BANCO cinema") < relatorioDoisBancos.indexOf("PESQUISANDO O BANCO livraria"));
		// A keyword that matches nothing yields an empty selection.
		assertTrue(SelecionaBD.selecao(new String[] { "dinosaur" }).isEmpty());
		// filmes is found even though it has no metadata in the catalog.
		assertTrue(relatorioFilmes.contains("BANCOS COM INFORMACOES UTEIS: {filmes=1}"));
	}

	@Test
	void matrizSWPesaNomesESinonimos() {
		// Expected SW weights: an exact name weighs 100, the synonym pair film and movie weighs
		// 90, and an unrelated pair weighs 0.
		assertEquals("100", peso(relatorioProcessamento, "MATRIZ SW:", "actor", "actor"));
		assertEquals("90", peso(relatorioProcessamento, "MATRIZ SW:", "film", "movie"));
		assertEquals("0", peso(relatorioProcessamento, "MATRIZ SW:", "film", "actor"));
	}

	@Test
	void matrizVWPesaODominio() {
		// A quoted text value weighs 65 on a String column and 0 on Date and Integer columns.
		assertEquals("65", peso(relatorioProcessamento, "MATRIZ VW:", "'tom hanks'", "actor.name.java.lang.String"));
		assertEquals("0", peso(relatorioProcessamento, "MATRIZ VW:", "'tom hanks'", "actor.birth.java.sql.Date"));
		assertEquals("0", peso(relatorioProcessamento, "MATRIZ VW:", "'tom hanks'", "actor.id.java.lang.Integer"));
	}

	@Test
	void mantemOsMapeamentosAcimaDe90PorCento() {
		// The second mapping moves 'tom hanks' to movie.title. The SW score is 100 for actor plus
		// 90 for film to movie, which is 190, and no third mapping is produced.
		assertTrue(relatorioProcessamento.contains("film ---> movie\nactor ---> actor\n'tom hanks' ---> actor.name.java.lang.String"));
		assertTrue(relatorioProcessamento.contains("'tom hanks' ---> movie.title.java.lang.String"));
		assertTrue(relatorioProcessamento.contains("PONTUACAO SW: 190"));
		assertFalse(relatorioProcessamento.contains("3º MAPEAMENTO"));
		// o contexto da tabela Film reforca Film.title, sem chaves estrangeiras no banco
		assertTrue(relatorioFilmes.contains("film ---> Film\ntitle ---> Film.title\n'jaws' ---> Film.title.java.lang.String"));
		// With only the title filter, the select falls back to Film.id.
		assertTrue(relatorioFilmes.contains("CONSULTA SQL: select distinct Film.id\r\nfrom Film\r\nwhere Film.title like '%jaws%'"));
	}

	@Test
	void juntaAsTabelasPelasChavesEstrangeiras() {
		// The path goes through casting and uses the foreign key names generated by the server.
		assertTrue(relatorioProcessamento.contains("EXECUCAO DO CAMINHO: actor. casting.casting_ibfk_2 movie.casting_ibfk_1"));
		assertTrue(relatorioProcessamento.contains("from actor, movie, casting\r\nwhere actor.name like '%tom%' AND  actor.name like '%hanks%' AND  actor.id = casting.actor_id AND movie.id = casting.movie_id\r\n"));
	}

	@Test
	void escreveAgregacaoOrdenacaoEAgrupamento() throws Exception {
		// count(actor) becomes count(actor.id), and film resolves to movie.id in both the group by
		// and the order by clauses.
		assertTrue(relatorioAdaptado.contains("CONSULTA SQL: select distinct count(actor.id)\r\nfrom actor, movie, casting"));
		assertTrue(relatorioAdaptado.contains("\r\ngroup by movie.id\r\norder by movie.id"));
		// funcao antes de uma coluna: separadas por virgula no select
		String porTitulo = relatorio(() -> ProcessamentoAdaptado.main(new String[] { "actor title", "en", "count(actor)", "order by title", "group by title" }));
		assertTrue(porTitulo.contains("CONSULTA SQL: select distinct count(actor.id), movie.title\r\n"));
		assertTrue(porTitulo.contains("2 \r\tForrest Gump \r\t\r\n"));
		assertTrue(porTitulo.contains("1 \r\tCast Away \r\t\r\n"));
	}

	@Test
	void ordenaPelaPontuacaoEExecuta() {
		// Mappings are printed in order of VW score, 75 before 70. The first mapping finds Saving
		// Private Ryan and the second finds nothing.
		int primeiro = relatorioProcessamento.indexOf("1º MAPEAMENTO");
		int segundo = relatorioProcessamento.indexOf("2º MAPEAMENTO");
		assertTrue(primeiro < relatorioProcessamento.indexOf("PONTUACAO VW: 75"));
		assertTrue(relatorioProcessamento.indexOf("PONTUACAO VW: 75") < segundo);
		assertTrue(segundo < relatorioProcessamento.indexOf("PONTUACAO VW: 70"));
		assertTrue(relatorioProcessamento.substring(primeiro, segundo).contains("Saving Private Ryan"));
		assertTrue(relatorioProcessamento.substring(segundo).contains("Nao encontrado"));
	}

	@Test
	void sqlRecusadaChegaAoDialogo() {
		// A query on a column named nome fails, and the failure is reported through a dialog. With
		// no display available, AWT throws HeadlessException when the dialog opens, and that is
		// the exception the test expects.
		new Interpretacao();
		assertThrows(HeadlessException.class, () -> Interpretacao.executaInterpretacao("select distinct nome from actor", "cinema"));
	}
}
