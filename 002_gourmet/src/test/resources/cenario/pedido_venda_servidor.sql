-- The back office's side of base.sql and pedido_venda.sql (H2): the tables and products the prints name.
INSERT INTO MESA (ID, NRO_MESA, FK_EMPRESA) VALUES (1, 5, 1), (2, 8, 1), (3, 3, 1), (4, 4, 1);
INSERT INTO PRODUTO (ID, DESCRICAO) VALUES (1, 'COCA-COLA LATA'), (2, 'LASANHA'), (3, 'AGUA SEM PRECO'), (4, 'PICANHA KG'), (5, 'FILE'), (6, 'ARROZ'), (7, 'FEIJAO');
