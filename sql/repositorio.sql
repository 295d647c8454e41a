-- Catalogo dos bancos consultaveis (metadados Dublin Core), lido por SelecionaBD
create database if not exists repositorio;
use repositorio;
create table if not exists tme (
	dc_identifier varchar(50) primary key,
	dc_title varchar(200),
	dc_subject varchar(200),
	dc_description text,
	dispquery varchar(5) not null
);
