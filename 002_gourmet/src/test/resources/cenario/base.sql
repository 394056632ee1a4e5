-- Local data of a device after its first load: one company, an operator with every module, a
-- price table, a few products and tables.
INSERT INTO cadastro (_id, razao_social, fantasia, chk_empresa, chk_cliente, status) VALUES (1, 'RESTAURANTE MODELO LTDA', 'RESTAURANTE MODELO', 'S', 'N', 0);
INSERT INTO sys_usuario (_id, nome, senha, codigo_acesso, fk_funcionario) VALUES (1, 'GARCOM', '123', '4321', 1);
INSERT INTO sys_modulo (_id, nome) VALUES (1, 'gourmetMobile.apk'), (2, 'GGourmetMobileParametros'), (3, 'GGourmetMobileCliente'), (4, 'GGourmetMobileMesa'), (5, 'GGourmetMobileComanda'), (6, 'GGourmetMobileBalcao'), (7, 'GGourmetMobileDelivery'), (8, 'GGourmetMobileCardapio'), (9, 'GGourmetMobileReplicacao'), (10, 'GGourmetMobileBaixaPedido');
INSERT INTO sys_usuario_modulo (fk_usuario, fk_modulo) VALUES (1, 1), (1, 2), (1, 3), (1, 4), (1, 5), (1, 6), (1, 7), (1, 8), (1, 9), (1, 10);
INSERT INTO tabela_preco (_id, descricao, status) VALUES (1, 'PADRAO', 0);
INSERT INTO produto_grupo (_id, descricao) VALUES (1, 'BEBIDAS'), (2, 'PRATOS');
INSERT INTO produto_subgrupo (_id, descricao, fk_produto_grupo) VALUES (1, 'REFRIGERANTES', 1), (2, 'MASSAS', 2);
INSERT INTO produto_unidade (_id, descricao, utiliza_balanca) VALUES (1, 'UN', 'N');
INSERT INTO produto (_id, descricao, referencia, tipo, status, fk_produto_subgrupo, fk_produto_unidade) VALUES (1, 'COCA-COLA LATA', '100', 0, 0, 1, 1), (2, 'LASANHA', '200', 0, 0, 2, 1);
INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (1, 1, '7891000000001'), (2, 2, '7891000000002');
INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, valor) VALUES (1, 1, 1, 6.5), (2, 2, 1, 42.0);
INSERT INTO mesa (_id, nro_mesa, fk_empresa) VALUES (1, 5, 1), (2, 8, 1), (3, 3, 1), (4, 4, 1);
