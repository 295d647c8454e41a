/*
 * Unit tests for the rules the pipeline relies on: which literal values fit which Java column
 * types, how column conflicts are resolved in the keyword mapping matrix, how the value matrix is
 * reinforced by context, how join paths are found in a foreign-key graph, how paths over three
 * tables are combined, which mappings pass the selection threshold, and how repeated
 * interpretations are reported. Several tests assign the static
 * ConstroiCaminhosJuncao.relacionamentoTabelas, so each one builds a new graph instead of
 * depending on another test's graph. The last test loads the example database through
 * TrabalhosTest.carregaExemplo, so it needs the local database server.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

// Regras em que os trabalhos se apoiam
class RegrasTest {

	@Test
	void dominiosDosAtributos() {
		// The result is an int, 1 when the value fits the type and 0 otherwise. The cases cover
		// comma decimals ("3,5" as BigDecimal), a quoted ISO date, a bare year accepted as a date,
		// unquoted text accepted for byte[], and "gump" rejected for Object.
		assertEquals(1, ExpressaoRegularDominioAtributo.pertenceAoDominio("1994", "java.lang.Integer"));
		assertEquals(0, ExpressaoRegularDominioAtributo.pertenceAoDominio("gump", "java.lang.Integer"));
		assertEquals(1, ExpressaoRegularDominioAtributo.pertenceAoDominio("3,5", "java.math.BigDecimal"));
		assertEquals(1, ExpressaoRegularDominioAtributo.pertenceAoDominio("3.5", "java.lang.Double"));
		assertEquals(1, ExpressaoRegularDominioAtributo.pertenceAoDominio("'1994-07-06'", "java.sql.Date"));
		assertEquals(1, ExpressaoRegularDominioAtributo.pertenceAoDominio("1994", "java.sql.Date"));
		assertEquals(0, ExpressaoRegularDominioAtributo.pertenceAoDominio("gump", "java.sql.Date"));
		assertEquals(1, ExpressaoRegularDominioAtributo.pertenceAoDominio("10:30", "java.sql.Time"));
		assertEquals(1, ExpressaoRegularDominioAtributo.pertenceAoDominio("1994-07-06 10:30:00", "java.sql.Timestamp"));
		assertEquals(0, ExpressaoRegularDominioAtributo.pertenceAoDominio("2", "java.lang.Boolean"));
		assertEquals(1, ExpressaoRegularDominioAtributo.pertenceAoDominio("'gump'", "java.lang.String"));
		assertEquals(1, ExpressaoRegularDominioAtributo.pertenceAoDominio("gump", "byte[]"));
		assertEquals(0, ExpressaoRegularDominioAtributo.pertenceAoDominio("gump", "java.lang.Object"));
	}

	@Test
	void conflitoNaColunaFicaComOMaiorPeso() {
		// Row 0 holds the schema names, with a null corner cell. Column 0 holds the keywords, and
		// the other cells hold weights as strings. Trace: the movie column has 90 from film and
		// 100 from movie, so movie takes it and film falls back to actor at 80. Chosen cells get a
		// trailing "*", and jaws, with all zeros, is starred on its keyword cell. The expected
		// score is 100 + 80 = 180.
		String[][] matriz = {
				{ null, "movie", "actor", "director" },
				{ "film", "90", "80", "0" },
				{ "movie", "100", "0", "70" },
				{ "jaws", "0", "0", "0" } };
		String[][] mapeamento = Mapeamento.mapeiaPalavrasChave(matriz);
		assertArrayEquals(new String[] { "film", "90", "80*", "0" }, mapeamento[1]);
		assertArrayEquals(new String[] { "movie", "100*", "0", "70" }, mapeamento[2]);
		assertEquals("jaws*", mapeamento[3][0]);
		assertEquals(180, Mapeamento.getPontuacao(mapeamento));
		// The input matrix must keep its original values, so the mapping has to be written into a
		// separate matrix.
		assertEquals("90", matriz[1][1]);
		// perder a coluna nao exclui outra coluna da linha com o mesmo peso
		String[][] empate = {
				{ null, "movie", "picture", "actor" },
				{ "film", "90", "90", "50" },
				{ "movie", "100", "0", "0" } };
		// Film ties at 90 between movie and picture. Losing movie to the 100 in the movie row must
		// still leave picture at 90 available to film.
		assertArrayEquals(new String[] { "film", "90", "90*", "50" }, Mapeamento.mapeiaPalavrasChave(empate)[1]);
	}

	@Test
	void contextualizacaoReforcaATabelaEAsRelacionadas() {
		// Each table maps to entries of the form "neighbour.key". Because the field is static, it
		// is replaced here so that graphs from other tests do not leak in.
		ConstroiCaminhosJuncao.relacionamentoTabelas = new Hashtable<String, List<String>>();
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("movie", Arrays.asList("casting.fk1"));
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("casting", Arrays.asList("movie.fk1", "actor.fk2"));
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("actor", Arrays.asList("casting.fk2"));
		// In SW, title is already starred on movie.title and 'jaws' is starred on its keyword
		// cell, meaning it is left to VW.
		String[][] SW = {
				{ null, "movie.title" },
				{ "title", "100*" },
				{ "'jaws'*", "0" } };
		String[][] VW = {
				{ null, "movie.title.java.lang.String", "actor.name.java.lang.String", "studio.name.java.lang.String" },
				{ "title", "65", "65", "65" },
				{ "'jaws'", "65", "65", "65" } };
		// Expected: the title row, already mapped in SW, drops to 0. 'jaws' rises from 65 to 75 on
		// movie.title and from 65 to 69 on actor.name, while studio.name, whose table is not in
		// the graph, stays at 65.
		String[][] contextualizada = Contextualizacao.contextualizaVW(VW, SW);
		assertArrayEquals(new String[] { "title", "0", "0", "0" }, contextualizada[1]);
		assertArrayEquals(new String[] { "'jaws'", "75", "69", "65" }, contextualizada[2]);
		// VW itself keeps 65, so the contextualised matrix must be a new array.
		assertEquals("65", VW[1][1]);
	}

	@Test
	void caminhosDeAteTresPassos() {
		// A chain a-b-c-d-e where every edge is listed from both ends.
		ConstroiCaminhosJuncao.relacionamentoTabelas = new Hashtable<String, List<String>>();
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("a", Arrays.asList("b.f1"));
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("b", Arrays.asList("a.f1", "c.f2"));
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("c", Arrays.asList("b.f2", "d.f3"));
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("d", Arrays.asList("c.f3", "e.f4"));
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("e", Arrays.asList("d.f4"));
		// A path string is the start table followed by a dot, then one "table.key" per hop. From a
		// to d takes three hops and is found. From a to e needs four hops and must come back
		// empty.
		assertEquals(Arrays.asList("a. b.f1 c.f2 d.f3"), ConstroiCaminhosJuncao.getCaminho("a", "d"));
		assertTrue(ConstroiCaminhosJuncao.getCaminho("a", "e").isEmpty());
	}

	@Test
	void caminhosDeTresTabelasSaoCombinados() {
		// Two lists of paths, one from actor to movie and one from movie to director.
		List<String> deActorAMovie = Arrays.asList("actor. casting.fk2 movie.fk1", "actor. director.fk9 movie.fk3");
		List<String> deMovieADirector = Arrays.asList("movie. director.fk3");
		LinkedHashSet<String> tabelas = new LinkedHashSet<String>(Arrays.asList("actor", "movie", "director"));
		// The first actor path ends at movie, so it is extended by the movie-to-director hop. The
		// second path already passes through director, so it is expected back unchanged.
		assertEquals(Arrays.asList("actor. casting.fk2 movie.fk1 director.fk3", "actor. director.fk9 movie.fk3"),
				PossibilidadeDeCaminhos.ConstroiCaminhosPossiveis(Arrays.asList(deActorAMovie, deMovieADirector), tabelas));
	}

	@Test
	void mantemApenasMapeamentosAcimaDe90PorCento() throws Exception {
		String[][] VW = {
				{ null, "movie.title.java.lang.String", "actor.name.java.lang.String", "director.name.java.lang.String" },
				{ "'jaws'", "100", "95", "50" } };
		// The constructor is called with the same matrix before each call to the static selection
		// method.
		new SelecaoMelhoresMapeamentos(VW);
		List<String[][]> mapeamentos = SelecaoMelhoresMapeamentos.selecionaMelhoresMapeamentosVW(VW);
		// Against the best weight of 100, 95 stays above 90 percent and 50 does not. That gives
		// two mappings, each starring its own cell.
		assertEquals(2, mapeamentos.size());
		assertEquals("100*", mapeamentos.get(0)[1][1]);
		assertEquals("95*", mapeamentos.get(1)[1][2]);
		// um mapeamento ja gerado encerra a selecao em vez de gerar as mesmas matrizes de novo
		ConstroiCaminhosJuncao.relacionamentoTabelas = new Hashtable<String, List<String>>();
		// A chain director-movie-casting-actor, with each edge listed from both ends.
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("director", Arrays.asList("movie.fk1"));
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("movie", Arrays.asList("casting.fk2", "director.fk1"));
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("casting", Arrays.asList("actor.fk3", "movie.fk2"));
		ConstroiCaminhosJuncao.relacionamentoTabelas.put("actor", Arrays.asList("casting.fk3"));
		// Many near-tied weights across three keywords and seven columns produce a large number of
		// candidate combinations.
		String[][] valores = {
				{ null, "actor.name.java.lang.String", "casting.role.java.lang.String", "director.name.java.lang.String",
						"movie.title.java.lang.String", "actor.id.java.lang.Integer", "movie.id.java.lang.Integer", "director.id.java.lang.Integer" },
				{ "tom", "70", "70", "70", "75", "75", "70", "70" },
				{ "hanks", "65", "65", "75", "65", "65", "70", "65" },
				{ "wright", "75", "70", "65", "75", "75", "65", "70" } };
		new SelecaoMelhoresMapeamentos(valores);
		// The selection runs in a separate thread and is aborted after five seconds, so a
		// selection that keeps producing the same matrices fails the test instead of hanging the
		// suite.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> SelecaoMelhoresMapeamentos.selecionaMelhoresMapeamentosVW(valores));
	}

	@Test
	void resultadoRepetidoOuJaExecutado() throws Exception {
		// Loads the catalog and example scripts so that the cinema database exists.
		TrabalhosTest.carregaExemplo();
		new Interpretacao();
		// These calls depend on their order. The first query returns rows, and repeating the
		// identical text reports it as already executed. A different query returning the same rows
		// reports a repeated result, and a query with no rows reports not found.
		assertTrue(Interpretacao.executaInterpretacao("select distinct name from director", "cinema").contains("Steven Spielberg"));
		assertTrue(Interpretacao.executaInterpretacao("select distinct name from director", "cinema").contains("Interpretacao ja executada!"));
		assertTrue(Interpretacao.executaInterpretacao("select distinct name from director where id < 3", "cinema").contains("Resultado Repetido!"));
		assertTrue(Interpretacao.executaInterpretacao("select distinct name from director where id = 3", "cinema").contains("Nao encontrado"));
	}
}
