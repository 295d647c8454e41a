package Graph;

public class Vertice {
	String nome;
	int peso;
	boolean relacao; //CASO EXISTA UM PESO INDICANDO QUE Eh REFERENTE A UMA RELACAO
	//SE FALSE Eh FIXO JA QUE EH REFERENTE A TABELA
	
	Vertice (String nome, boolean relacao){
		this.nome = nome;
		this.peso = 0;
		this.relacao = relacao; 
	}
	
	Vertice (String nome, int peso, boolean relacao){
		this.nome = nome;
		this.peso = peso;
		this.relacao = relacao; 
	}
	
}
