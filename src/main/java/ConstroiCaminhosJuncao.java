/*
 * Builds an undirected foreign-key graph over the tables named in a word array and answers
 * reachability and join-path questions on it. relacionamentoEntreTabelas must run first, because
 * it fills the shared static map that getTabelasRelacionadas and getCaminho read. Each map entry
 * links a table to strings of the form "otherTable." followed by a foreign key's full name.
 * getTabelasRelacionadas collects every table reachable from one table. getCaminho runs a
 * depth-first search and returns space-separated paths of at most three hops between two tables.
 */
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import schemacrawler.schema.ForeignKey;
import schemacrawler.schema.ForeignKeyColumnMap;
import schemacrawler.schema.Schema;

public class ConstroiCaminhosJuncao {
	
	/**
	 * Maps a table name to its edges. Each edge is "neighbour." plus a foreign key's full name.
	 * Every key is stored from both ends, so every neighbour named in a list is also a key of the
	 * map.
	 */
	static Hashtable<String,List<String>> relacionamentoTabelas;
	
	/**
	 * Reads table names from palavras[1] onward and stops at the first word containing "." (index
	 * 0 is skipped). Running past the end of the array, or naming a table the schema lacks, is
	 * caught and printed, and the map keeps whatever edges were built so far.
	 */
	public static void relacionamentoEntreTabelas(String[] palavras) {
				
		relacionamentoTabelas = new Hashtable<String,List<String>>();
		int coluna = 1;
		Schema schema = Processamento.getSchema();
		String tabelaReferenciada = "";
		String tabelaReferencia = "";		
		try {
			while(!palavras[coluna].contains(".")) {
				for(ForeignKey chaves : schema.getTable(palavras[coluna]).getForeignKeys()) {	
					for (ForeignKeyColumnMap mapeamento : chaves.getColumnPairs()) {		
						List<String> tabelasRelacionadasReferencia = new ArrayList<String>();
						List<String> tabelasRelacionadasReferenciada = new ArrayList<String>();
						tabelaReferencia = mapeamento.getForeignKeyColumn().getParent().getName();
						tabelaReferenciada = mapeamento.getPrimaryKeyColumn().getParent().getName();						
						// Stores the edge on the referencing table, skipping duplicates. A key
						// with several column pairs yields the same string each time, so it is
						// stored once.
						if (relacionamentoTabelas.containsKey(tabelaReferencia)) {
							if(!relacionamentoTabelas.get(tabelaReferencia).contains(tabelaReferenciada+"."+chaves.getFullName())) {
								tabelasRelacionadasReferencia = relacionamentoTabelas.get(tabelaReferencia);
								tabelasRelacionadasReferencia.add(tabelaReferenciada+"."+chaves.getFullName());
								relacionamentoTabelas.remove(tabelaReferencia);
								relacionamentoTabelas.put(tabelaReferencia, tabelasRelacionadasReferencia);
							}						
						}else {
							tabelasRelacionadasReferencia.add(tabelaReferenciada+"."+chaves.getFullName());
							relacionamentoTabelas.put(tabelaReferencia, tabelasRelacionadasReferencia);
						}
						// Stores the mirror edge on the referenced table, so the graph can be
						// walked in either direction.
						if (relacionamentoTabelas.containsKey(tabelaReferenciada)) {
							if(!relacionamentoTabelas.get(tabelaReferenciada).contains(tabelaReferencia+"."+chaves.getFullName())) {
								tabelasRelacionadasReferenciada = relacionamentoTabelas.get(tabelaReferenciada);
								tabelasRelacionadasReferenciada.add(tabelaReferencia+"."+chaves.getFullName());
								relacionamentoTabelas.remove(tabelaReferenciada);
								relacionamentoTabelas.put(tabelaReferenciada, tabelasRelacionadasReferenciada);
							}
						}else {
							tabelasRelacionadasReferenciada.add(tabelaReferencia+"."+chaves.getFullName());
							relacionamentoTabelas.put(tabelaReferenciada, tabelasRelacionadasReferenciada);
						}
					}
				}							
				coluna++;						
			}
		} catch (Exception e) {
			System.out.println("Erro ao encontrar chaves: "+e);
		}			
		System.out.println("RELACIONAMENTO ENTRE AS TABELAS NO BANCO "+schema.getName()+": "+relacionamentoTabelas);
		System.out.println();
	}
	
	/**
	 * Iterative depth-first walk over the shared map. It returns the set of all tables connected
	 * to tabelaProcurada, leaving the start table out except when it is its own direct neighbour.
	 * An unknown table yields an empty set.
	 */
	public static Set<String> getTabelasRelacionadas(String tabelaProcurada) {
	    List<String> auxiliar = relacionamentoTabelas.getOrDefault(tabelaProcurada, new ArrayList<String>());
	    Stack<String> pilha = new Stack<String>();
	    Set<String> tabelasRelacionadas = new HashSet<String>();
	    String tabelaCorrente = "";
		for (String tabela : auxiliar) {
			// Keeps the table part of an edge: the text before the first ".".
			tabelaCorrente = tabela.substring(0,tabela.indexOf("."));
			if(!pilha.contains(tabelaCorrente)) {
				pilha.push(tabelaCorrente);
				tabelasRelacionadas.add(tabelaCorrente);
			}
		}
		while (!pilha.isEmpty()) {
			tabelaCorrente = pilha.pop();
			// Never null for a popped table, because every neighbour was also inserted as a key.
			auxiliar = relacionamentoTabelas.get(tabelaCorrente);
			for (String tabela : auxiliar) {
				tabelaCorrente = tabela.substring(0,tabela.indexOf("."));
				if(!tabelasRelacionadas.contains(tabelaCorrente) && !tabelaCorrente.equalsIgnoreCase(tabelaProcurada)) {
					pilha.push(tabelaCorrente);
					tabelasRelacionadas.add(tabelaCorrente);		
				}
			}			
		}				
		return tabelasRelacionadas;		
	}
	
	//Busca em profundidade
	public static List<String> getCaminho(String origem, String destino) {
		Stack<String> pilhaCaminho = new Stack<String>();
		Stack<String> pilhaAuxiliar = new Stack<String>();		
		List<String> caminhosPercorridos = new ArrayList<String>();
		pilhaCaminho.push(origem+".");
		List<String> possiveisCaminhos = new ArrayList<String>();
		String caminho = "";
		for(String tabelasRelacionadas : relacionamentoTabelas.getOrDefault(origem, new ArrayList<String>())) {
			pilhaAuxiliar.push(tabelasRelacionadas);
		}
		while(!pilhaAuxiliar.isEmpty()) {
			// Accepts a candidate only if all three hold: it is not already on the path, it does
			// not lead back to origem, and it leaves the table at the path's tail.
			if (!pilhaCaminho.contains(pilhaAuxiliar.peek())&&!pilhaAuxiliar.peek().contains(origem+".")&&
					relacionamentoTabelas.get(pilhaCaminho.peek().substring(0, pilhaCaminho.peek().indexOf("."))).contains(pilhaAuxiliar.peek())){
				String tabela = pilhaAuxiliar.peek().substring(0, pilhaAuxiliar.peek().indexOf("."));
				if (tabela.equalsIgnoreCase(destino)) {
					caminho="";
					// Builds a string such as "a. b.fk1 c.fk2", where c is the destination. The
					// destination edge is popped, so the search keeps looking for other routes.
					for (String tabelaCaminho : pilhaCaminho) {
						caminho = caminho+" "+tabelaCaminho;
					}
					caminho=caminho+" "+pilhaAuxiliar.pop();
					caminho = caminho.replaceFirst(" ", "");
					// Keeps only new paths of at most three hops. For example, "a. b.fk1 c.fk2"
					// splits into 3 tokens, which is length 2, and is kept.
					if(!possiveisCaminhos.contains(caminho)&&getTamanhoCaminho(caminho)<=3) {
						possiveisCaminhos.add(caminho);
					}
				}else {
					pilhaCaminho.add(pilhaAuxiliar.peek());
					// Strips the table prefix from the edge, leaving the foreign key name that is
					// recorded as used.
					String chave = pilhaAuxiliar.pop().replaceFirst(tabela+".", "");
					caminhosPercorridos.add(chave);
					for(String tabelasRelacionadas : relacionamentoTabelas.get(tabela)) {
						if(!caminhosPercorridos.contains(tabelasRelacionadas.replaceFirst(tabelasRelacionadas.substring(0, tabelasRelacionadas.indexOf("."))+".", ""))) {
							pilhaAuxiliar.push(tabelasRelacionadas);
						}
					}
				}								
			}else {
				// The candidate is valid but does not leave the current tail, so the walk
				// backtracks. It pops the tail and frees its key name, and the candidate is tested
				// again against the shorter path.
				if(!pilhaCaminho.contains(pilhaAuxiliar.peek())&&!pilhaAuxiliar.peek().contains(origem+".")) {
					caminhosPercorridos.remove(pilhaCaminho.peek().replaceFirst(pilhaCaminho.peek().substring(0, pilhaCaminho.peek().indexOf("."))+".", ""));
					pilhaCaminho.pop();
				}else {
					pilhaAuxiliar.pop();
				}
			}
			
		}
		return possiveisCaminhos;
	}
	
	/**
	 * Counts hops as the tokens minus one, since the first token is the origin.
	 */
	public static int getTamanhoCaminho(String caminho) {
		String[] tabelasCaminho = caminho.split(" ");	
		return tabelasCaminho.length-1;
	}

}
