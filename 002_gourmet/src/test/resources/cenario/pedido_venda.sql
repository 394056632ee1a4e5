-- Order screen (J08-J20): the operator's employee as seller, the default customer, another customer, payment types, and products for the
-- entry rules: one without price, one sold by weight, one with garnishes (rice, beans).
INSERT INTO cadastro (_id, razao_social, fantasia, chk_empresa, chk_cliente, chk_vendedor, status) VALUES (20, 'JOAO GARCOM', 'JOAO', 'N', 'N', 'S', 0);
INSERT INTO cadastro (_id, razao_social, fantasia, chk_empresa, chk_cliente, chk_vendedor, status) VALUES (21, 'CONSUMIDOR FINAL', 'CONSUMIDOR', 'N', 'S', 'N', 0), (22, 'MARIA DA SILVA', 'MARIA', 'N', 'S', 'N', 0);
UPDATE sys_usuario SET fk_funcionario = 20 WHERE _id = 1;
INSERT INTO tipo_pagamento (_id, descricao, venda_utiliza, status, tipo) VALUES (1, 'DINHEIRO', 'S', 0, 0), (2, 'CARTAO', 'S', 0, 2), (3, 'TEF', 'S', 0, 7), (4, 'BOLETO', 'N', 0, 1);
INSERT INTO produto_unidade (_id, descricao, utiliza_balanca) VALUES (2, 'KG', 'S');
INSERT INTO produto (_id, descricao, referencia, tipo, status, guarnicoes, fk_produto_subgrupo, fk_produto_unidade) VALUES (3, 'AGUA SEM PRECO', '300', 0, 0, 0, 1, 1), (4, 'PICANHA KG', '400', 0, 0, 0, 2, 2), (5, 'FILE', '500', 0, 0, 1, 2, 1), (6, 'ARROZ', '600', 0, 0, 0, 2, 1), (7, 'FEIJAO', '700', 0, 0, 0, 2, 1);
INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (3, 3, '7891000000003'), (4, 4, '7891000000004'), (5, 5, '7891000000005');
INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, valor) VALUES (4, 4, 1, 80.0), (5, 5, 1, 50.0);
INSERT INTO produto_guarnicoes (_id, tipo, valor, fk_produto_guarnicao, fk_produto_principal) VALUES (1, 0, 0, 6, 5), (2, 0, 0, 7, 5);
UPDATE produto SET guarnicoes = 0 WHERE guarnicoes IS NULL;
