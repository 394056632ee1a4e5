-- Menu, combos and meal assembly (J09, J10, J12), on top of pedido_venda.sql: meal types for the menu tabs,
-- FILE's dish details (name, description, ingredients, an add-on), combo "BURGER + BEBIDA" (two burgers, drinks
-- with an extra of 2 for SUCO, one mandatory side picked by itself) and assembly "MONTE SEU PRATO" (a
-- mandatory protein, 1 to 1; sides, 1 to 2).
UPDATE produto SET tipo_refeicao = 1 WHERE tipo_refeicao IS NULL;
UPDATE produto SET tipo_refeicao = 2 WHERE _id IN (1, 3);
INSERT INTO produto (_id, descricao, referencia, tipo, tipo_refeicao, status, guarnicoes, fk_produto_subgrupo, fk_produto_unidade) VALUES (10, 'X-BURGER', '1000', 0, 1, 0, 0, 2, 1), (11, 'X-SALADA', '1100', 0, 1, 0, 0, 2, 1), (12, 'SUCO', '1200', 0, 2, 0, 0, 1, 1), (13, 'BATATA FRITA', '1300', 0, 1, 0, 0, 2, 1), (14, 'PRATO MONTADO', '1400', 0, 9, 0, 0, 2, 1), (15, 'FRANGO', '1500', 0, 1, 0, 0, 2, 1), (20, 'QUEIJO', '2000', 0, 4, 0, 0, 2, 1), (22, 'BACON', '2200', 0, 4, 0, 0, 2, 1);
INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (20, 20, '7891000000020');
INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, valor) VALUES (10, 10, 1, 25.0), (11, 11, 1, 24.0), (12, 12, 1, 9.0), (13, 13, 1, 12.0), (14, 14, 1, 30.0), (15, 15, 1, 35.0), (22, 22, 1, 4.0);
-- Combo "COMBO LEVE" (902: a burger, an optional side, a drink) and assembly "PRATO LIVRE" (903: a protein, two
-- optional sides that both offer ARROZ, the first up to 2 picks).
INSERT INTO produto_combo (_id, valor_total, codigo_combo, descricao, tipo, fk_produto, status) VALUES (3, 30, '902', 'COMBO LEVE', 0, NULL, 0), (4, 30, '903', 'PRATO LIVRE', 1, 14, 0);
INSERT INTO produto_combo_opcao (_id, fk_produto_combo, valor_opcao, descricao, tipo, opcao, qtd_minima, qtd_maxima) VALUES (6, 3, 20, 'LANCHE', 1, 0, 1, 1), (7, 3, 2, 'ACOMPANHAMENTO', 0, 1, 0, 1), (8, 3, 8, 'BEBIDA', 1, 2, 1, 1), (9, 4, 0, 'PROTEINA', 1, 0, 1, 1), (10, 4, 0, 'ACOMPANHAMENTO 1', 0, 1, 0, 2), (11, 4, 0, 'ACOMPANHAMENTO 2', 0, 2, 0, 1);
INSERT INTO produto_combo_opcao_item (_id, fk_produto_combo_opcao, fk_produto, valor_adicional) VALUES (11, 6, 10, 0), (12, 6, 11, 0), (13, 7, 13, 0), (14, 7, 6, 0), (15, 8, 1, 0), (16, 8, 12, 2), (17, 9, 5, 5), (18, 9, 15, 0), (19, 10, 6, 0), (20, 10, 7, 0), (21, 11, 6, 2), (22, 11, 13, 1);
INSERT INTO produto_refeicao (_id, fk_produto, descricao_prato, nome_prato) VALUES (1, 5, 'File grelhado com arroz e feijao', 'FILE DA CASA');
INSERT INTO produto_ingredientes_item (_id, fk_produto, fk_produto_ingrediente, quantidade) VALUES (1, 5, 20, 2);
INSERT INTO produto_guarnicoes (_id, tipo, valor, fk_produto_guarnicao, fk_produto_principal) VALUES (3, 1, 4, 22, 5);
INSERT INTO produto_combo (_id, valor_total, codigo_combo, descricao, tipo, fk_produto, status) VALUES (1, 30, '900', 'BURGER + BEBIDA', 0, NULL, 0), (2, 30, '901', 'MONTE SEU PRATO', 1, 14, 0);
INSERT INTO produto_combo_opcao (_id, fk_produto_combo, valor_opcao, descricao, tipo, opcao, qtd_minima, qtd_maxima) VALUES (1, 1, 20, 'LANCHE', 1, 0, 1, 1), (2, 1, 8, 'BEBIDA', 1, 1, 1, 1), (3, 1, 2, 'ACOMPANHAMENTO', 1, 2, 1, 1), (4, 2, 0, 'PROTEINA', 1, 0, 1, 1), (5, 2, 0, 'ACOMPANHAMENTOS', 0, 1, 1, 2);
INSERT INTO produto_combo_opcao_item (_id, fk_produto_combo_opcao, fk_produto, valor_adicional) VALUES (1, 1, 10, 0), (2, 1, 11, 0), (3, 2, 1, 0), (4, 2, 12, 2), (5, 3, 13, 0), (6, 4, 5, 5), (7, 4, 15, 0), (8, 5, 6, 0), (9, 5, 7, 0), (10, 5, 13, 1);
-- A portion sold in two sizes (grade "BATATA PORCAO": P 15, G 25).
INSERT INTO produto_tamanho (_id, tamanho) VALUES (1, 'PEQUENA'), (2, 'GRANDE');
INSERT INTO produto (_id, descricao, referencia, tipo, tipo_refeicao, status, guarnicoes, fk_produto_subgrupo, fk_produto_unidade) VALUES (16, 'BATATA PORCAO P', '1600', 1, 6, 0, 0, 2, 1), (17, 'BATATA PORCAO G', '1700', 1, 6, 0, 0, 2, 1);
INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, valor) VALUES (16, 16, 1, 15.0), (17, 17, 1, 25.0);
INSERT INTO produto_grade (_id, referencia, descricao, status, tipo, tipo_refeicao, guarnicoes, fk_produto_subgrupo) VALUES (1, 'G1', 'BATATA PORCAO', 0, 1, 6, 0, 2);
INSERT INTO produto_grade_item (_id, fk_produto_grade, fk_produto, fk_produto_tamanho) VALUES (1, 1, 16, 1), (2, 1, 17, 2);
