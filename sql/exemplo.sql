-- Exemplo do README: dois bancos e os seus registros no catalogo repositorio.tme
drop database if exists cinema;
create database cinema;
use cinema;
create table director (id int primary key, name varchar(100));
create table movie (id int primary key, title varchar(100), release_date date, director_id int,
	foreign key (director_id) references director(id));
create table actor (id int primary key, name varchar(100), birth date);
create table casting (movie_id int, actor_id int, role varchar(100), primary key (movie_id, actor_id),
	foreign key (movie_id) references movie(id), foreign key (actor_id) references actor(id));
insert into director values (1, 'Steven Spielberg'), (2, 'Robert Zemeckis');
insert into movie values (1, 'Forrest Gump', '1994-07-06', 2), (2, 'Cast Away', '2000-12-22', 2),
	(3, 'Saving Private Ryan', '1998-07-24', 1), (4, 'Jaws', '1975-06-20', 1);
insert into actor values (1, 'Tom Hanks', '1956-07-09'), (2, 'Robin Wright', '1966-04-08'),
	(3, 'Matt Damon', '1970-10-08'), (4, 'Roy Scheider', '1932-11-10');
insert into casting values (1, 1, 'Forrest'), (1, 2, 'Jenny'), (2, 1, 'Chuck'), (3, 1, 'Captain Miller'),
	(3, 3, 'Private Ryan'), (4, 4, 'Brody');

drop database if exists livraria;
create database livraria;
use livraria;
create table author (id int primary key, name varchar(100));
create table book (id int primary key, title varchar(100), pages int, author_id int,
	foreign key (author_id) references author(id));
insert into author values (1, 'Winston Groom'), (2, 'Peter Benchley');
insert into book values (1, 'Forrest Gump', 228, 1), (2, 'Jaws', 278, 2);

delete from repositorio.tme where dc_identifier in ('cinema', 'livraria', 'arquivo');
insert into repositorio.tme values
	('cinema', 'Cinema', 'movie, actor, director', 'Movies, the actors who play in them and their directors', 'true'),
	('livraria', 'Livraria', 'book, author', 'Books and their authors; some books became movies', 'true'),
	('arquivo', 'Arquivo', 'movie, actor', 'Old movies and actors, offline', 'false');
